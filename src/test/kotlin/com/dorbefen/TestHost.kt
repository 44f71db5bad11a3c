/*
 * Lets tests act as a React Native host: they fetch the module through the package, grant
 * RECORD_AUDIO in Robolectric, capture a Promise outcome synchronously and serve fixed PCM samples
 * to ShadowAudioRecord.
 */
package com.dorbefen

import android.Manifest
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch

/** 像应用一样通过 DorbeFenPackage 取得 "DorbeFenAsr" 模块 */
fun asrModule(): DorbeFenAsrModule =
    DorbeFenPackage().createNativeModules(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        .first { it.name == "DorbeFenAsr" } as DorbeFenAsrModule

/** 授予录音权限（用户同意） */
fun grantRecordAudio() =
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)

/** 调用模块方法，返回 Promise 的结果：resolve 的值，或 "reject 错误码: 消息" */
fun settled(call: (Promise) -> Unit): Any? {
    var value: Any? = null
    call(Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, method, args ->
        value = if (method.name == "resolve") args[0] else "reject ${args[0]}: ${args[1]}"
        null
    } as Promise)
    // Only an outcome delivered before call returns is seen, so a Promise settled later on another
    // thread leaves null.
    return value
}

/** 把给定 PCM 采样作为麦克风；全部读出后 [done] 归零 */
class PcmSource(private val pcm: ShortArray) : ShadowAudioRecord.AudioRecordSource {
    val done = CountDownLatch(1)
    private var position = 0

    override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
        val count = minOf(sizeInShorts, pcm.size - position)
        pcm.copyInto(audioData, offsetInShorts, position, position + count)
        position += count
        // The latch opens once the last sample is copied, and later reads return 0.
        if (position == pcm.size) done.countDown()
        return count
    }

    fun serve() = ShadowAudioRecord.setSource(this)
}
