/*
 * Runs the full load, record, stop and release cycle on a PCM file named by the audio system
 * property, and prints each Promise outcome. The file's bytes become the samples that PcmSource
 * serves as the microphone.
 */
package com.dorbefen

import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 宿主示例：在 Robolectric 上扮演 React Native 应用，把 PCM 文件当作麦克风识别
 *
 * mvn test -Dtest=HostExample -Daudio=<16 kHz 单声道 16 位小端 PCM 文件>
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun recognise() {
        val module = asrModule()
        grantRecordAudio()
        val bytes = File(System.getProperty("audio")).readBytes()
        val pcm = ShortArray(bytes.size / 2)
        // Each sample is two bytes read little-endian, and the integer division drops any odd
        // trailing byte.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm)
        val source = PcmSource(pcm).apply { serve() }
        println("loadModel: " + settled { module.loadModel(JavaOnlyMap.of("useItn", true), it) })
        println("startRecording: " + settled { module.startRecording(it) })
        source.done.await()
        println("stopRecording: " + settled { module.stopRecording(it) })
        println("releaseModel: " + settled { module.releaseModel(it) })
    }
}
