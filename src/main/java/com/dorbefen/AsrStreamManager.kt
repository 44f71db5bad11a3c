package com.dorbefen

import android.content.res.AssetManager
import android.util.Log
import com.k2fsa.sherpa.mnn.OfflineModelConfig
import com.k2fsa.sherpa.mnn.OfflineRecognizer
import com.k2fsa.sherpa.mnn.OfflineRecognizerConfig
import com.k2fsa.sherpa.mnn.OfflineSenseVoiceModelConfig
import com.k2fsa.sherpa.mnn.OfflineStream

/**
 * ASR 流管理器
 *
 * 负责管理 SenseVoice 模型和离线 ASR 流。
 */
class AsrStreamManager(private val assetManager: AssetManager) {

    companion object {
        private const val TAG = "AsrStreamManager"
        private const val MODEL_DIR = "asr"
    }

    @Volatile
    private var recognizer: OfflineRecognizer? = null

    @Volatile
    private var stream: OfflineStream? = null

    private val streamLock = Any()

    /**
     * 创建新的离线 ASR 流
     */
    fun createStream() {
        // The field is read once so the null check and createStream use the same recognizer even
        // if release() clears it meanwhile.
        val rec = recognizer
        if (rec == null) {
            Log.e(TAG, "❌ [ASR-ENGINE] Cannot create stream: recognizer not loaded")
            return
        }

        // Only one stream is kept at a time, so any existing one is released before it is
        // replaced.
        if (stream != null) {
            Log.w(TAG, "⚠️ [ASR-ENGINE] Stream already exists, destroying old one")
            destroyStream()
        }

        stream = rec.createStream()
        Log.i(TAG, "✅ [ASR-ENGINE] Offline stream created")
    }

    /**
     * 销毁当前离线流
     */
    fun destroyStream() {
        synchronized(streamLock) {
            stream?.let {
                it.release()
                stream = null
                Log.i(TAG, "✅ [ASR-ENGINE] Offline stream destroyed")
            }
        }
    }

    /**
     * 获取识别器实例
     */
    fun getRecognizer(): OfflineRecognizer? = recognizer

    /**
     * 获取当前流
     */
    fun getStream(): OfflineStream? = synchronized(streamLock) { stream }

    /**
     * 加载模型
     * @param useItn 是否使用逆文本规范化
     * @return 模型加载是否成功
     */
    fun loadModel(useItn: Boolean = true): Boolean {
        // A second call keeps the first configuration, and a different useItn is ignored.
        if (recognizer != null) {
            Log.w(TAG, "⚠️ [ASR-ENGINE] Model already loaded")
            return true
        }

        return try {
            val sensevoice = OfflineSenseVoiceModelConfig(
                model = "$MODEL_DIR/model_w8.mnn",
                language = "zh",
                useInverseTextNormalization = useItn
            )

            val modelConfig = OfflineModelConfig(
                senseVoice = sensevoice,
                numThreads = 2,
                debug = false,
                tokens = "$MODEL_DIR/tokens.txt",
                modelType = "sensevoice"
            )

            val config = OfflineRecognizerConfig(
                modelConfig = modelConfig,
                decodingMethod = "greedy_search"
            )

            recognizer = OfflineRecognizer(assetManager, config)
            Log.i(TAG, "✅ [ASR-ENGINE] SenseVoice model loaded successfully")
            true
        } catch (e: Exception) {
            Log.e(TAG, "❌ [ASR-ENGINE] Failed to load SenseVoice model", e)
            false
        }
    }

    /**
     * 释放所有资源
     */
    fun release() {
        // Streams are created from the recognizer, so they are released before it.
        Log.i(TAG, "🗑️ [ASR-ENGINE] Releasing resources...")

        // 先销毁流
        destroyStream()

        // 再释放模型
        recognizer?.release()
        recognizer = null

        Log.i(TAG, "✅ [ASR-ENGINE] Resources released")
    }

    /**
     * 重置流
     */
    fun resetStream() {
        // If no model is loaded, this leaves no stream at all.
        destroyStream()
        createStream()
    }

    /**
     * 执行带流操作
     * @param block 操作闭包
     * @return 操作结果
     */
    fun <T> withStream(block: (OfflineRecognizer, OfflineStream) -> T): T? {
        // The lock is held for the whole block, so destroyStream cannot release the stream while
        // the block is using it. A null result means no model, no stream, or an exception inside
        // the block.
        synchronized(streamLock) {
            val rec = recognizer ?: return null
            val str = stream ?: return null

            return try {
                block(rec, str)
            } catch (e: Exception) {
                Log.e(TAG, "Error in withStream", e)
                null
            }
        }
    }
}
