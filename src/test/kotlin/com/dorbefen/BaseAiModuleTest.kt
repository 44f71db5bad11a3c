package com.dorbefen

import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BaseAiModuleTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    private val module = object : BaseAiModule(context, context.assets, "Asr") {
        override fun loadModelInternal(params: Map<String, Any?>) = Result.Success("")
        override fun releaseModelInternal() = Result.Success("")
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
}
