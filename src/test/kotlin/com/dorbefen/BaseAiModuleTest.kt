/*
 * Tests copyAssetToCache through an anonymous BaseAiModule whose load and release do nothing. An
 * asset lands under the context's cache directory, a repeat call returns the same file, a missing
 * asset fails with ASSET_NOT_FOUND, and a copy broken partway fails again on retry.
 */
package com.dorbefen

import android.content.res.AssetManager
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowArscAssetManager14
import java.io.File
import java.io.IOException
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class BaseAiModuleTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    private val module = object : BaseAiModule(context, context.assets, "Asr") {
        override fun loadModelInternal(params: Map<String, Any?>) = Result.Success("")
        override fun releaseModelInternal() = Result.Success("")
        // The second argument is only the bare file name, yet the test expects the file at the
        // full asset path under the cache, for example cacheDir/asr/tokens.txt.
        fun copy(path: String) = copyAssetToCache(path, File(path).name)
    }

    @Test
    fun copiesAssetOnceIntoTheModuleCache() {
        val file = (module.copy("asr/tokens.txt") as Result.Success).value
        assertEquals(File(context.cacheDir, "asr/tokens.txt"), file)
        assertEquals(context.assets.open("asr/tokens.txt").reader().readText(), file.readText())
        assertEquals(Result.Success(file), module.copy("asr/tokens.txt"))
    }

    @Test
    fun missingAssetFails() {
        val error = (module.copy("asr/missing.bin") as Result.Failure).error
        assertEquals(ErrorCode.ASSET_NOT_FOUND, error.code)
    }

    @Test
    @Config(shadows = [BrokenAssets::class])
    fun copyThatFailsPartwayIsNotReused() {
        // Both calls must fail: a partial file left by the first attempt must not come back as a
        // cached success on the second.
        assertTrue(module.copy("asr/tokens.txt") is Result.Failure)
        assertTrue(module.copy("asr/tokens.txt") is Result.Failure)
    }
}

/** Assets whose stream breaks after a few bytes, as a full disk would break the copy. */
@Implements(AssetManager::class)
class BrokenAssets : ShadowArscAssetManager14() {
    @Implementation
    fun open(fileName: String): InputStream = object : InputStream() {
        private var left = 4
        // left counts down from 4, so reads one to four return 'x' and the fifth read throws.
        override fun read() = if (left-- > 0) 'x'.code else throw IOException("No space left on device")
    }
}
