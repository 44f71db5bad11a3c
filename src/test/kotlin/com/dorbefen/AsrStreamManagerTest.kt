/*
 * Exercises AsrStreamManager on the application's assets through withStream, which hands its block
 * the recognizer and the current stream. The helpers feed or decode inside that block, so each
 * test calls loadModel and createStream first.
 */
package com.dorbefen

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AsrStreamManagerTest {
    private val manager = AsrStreamManager(RuntimeEnvironment.getApplication().assets)

    private fun accept(count: Int) = manager.withStream { _, stream -> stream.acceptWaveform(FloatArray(count), 16000) }

    private fun decode() = manager.withStream { rec, stream -> rec.decode(stream); rec.getResult(stream).text }

    @Test
    fun loadsModelAndDecodesTheStream() {
        assertTrue(manager.loadModel())
        assertTrue(manager.loadModel(false))
        // With no stream created yet, withStream returns null without running the block.
        assertNull(decode())
        manager.createStream()
        accept(8000)
        // The recognizer's decode reports the 8000 samples and 16000 Hz rate it was fed.
        assertEquals("8000 samples at 16000 Hz", decode())
    }

    @Test
    fun secondStreamReplacesTheFirst() {
        manager.loadModel()
        manager.createStream()
        accept(100)
        manager.createStream()
        accept(50)
        assertEquals("50 samples at 16000 Hz", decode())
    }

    @Test
    fun failingBlockAndReleaseGiveNull() {
        manager.loadModel()
        manager.createStream()
        // A throwing block comes back as null instead of propagating.
        assertNull(manager.withStream<Unit> { _, _ -> throw IllegalStateException("boom") })
        manager.release()
        assertNull(manager.getRecognizer())
        assertNull(manager.getStream())
        assertNull(manager.withStream { _, _ -> 1 })
    }
}
