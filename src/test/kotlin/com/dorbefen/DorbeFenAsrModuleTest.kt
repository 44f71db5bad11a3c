/*
 * Drives DorbeFenAsrModule as the package hands it out and reads each Promise outcome through
 * settled. One test records 8000 PCM samples and gets back the decoded text. The other walks the
 * rejections in the order the checks run.
 */
package com.dorbefen

import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DorbeFenAsrModuleTest {
    private val module = asrModule()

    @Test
    fun recognisesTheRecordedSamples() {
        assertEquals("SenseVoice model loaded", settled { module.loadModel(JavaOnlyMap(), it) })
        grantRecordAudio()
        val source = PcmSource(ShortArray(8000) { it.toShort() }).apply { serve() }
        assertEquals("Recording started", settled { module.startRecording(it) })
        // Wait until the recorder has drained every sample before stopping, or the count would
        // come up short.
        source.done.await()
        assertEquals("8000 samples at 16000 Hz", settled { module.stopRecording(it) })
    }

    @Test
    fun rejectsWithTheErrorCode() {
        assertEquals("reject MODEL_NOT_LOADED: Model not loaded", settled { module.startRecording(it) })
        settled { module.loadModel(null, it) }
        // The model is loaded now, so the check that was reached first before now gives way to the
        // permission check.
        assertEquals("reject PERMISSION_DENIED: Permission denied", settled { module.startRecording(it) })
        assertEquals("reject INFERENCE_FAILED: Inference failed: no audio stream", settled { module.stopRecording(it) })
        settled { module.releaseModel(it) }
        grantRecordAudio()
        assertEquals("reject MODEL_NOT_LOADED: Model not loaded", settled { module.startRecording(it) })
    }
}
