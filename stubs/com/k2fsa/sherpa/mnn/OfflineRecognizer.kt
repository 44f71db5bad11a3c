// Stand-in for sherpa-mnn's native recognizer, which no registry serves. It opens the model and
// tokens assets as the real one would, and its "decoding" reports what the stream received; it
// transcribes nothing.
package com.k2fsa.sherpa.mnn

import android.content.res.AssetManager

/** 识别结果（替身） */
data class OfflineRecognizerResult(val text: String)

/** 离线识别器（替身） */
class OfflineRecognizer(assetManager: AssetManager, config: OfflineRecognizerConfig) {

    init {
        // A missing asset throws here, so the load fails as with the real runtime.
        assetManager.open(config.modelConfig.senseVoice.model).close()
        assetManager.open(config.modelConfig.tokens).close()
    }

    fun createStream(): OfflineStream = OfflineStream()

    fun decode(stream: OfflineStream) {
        stream.text = "${stream.samples.sumOf { it.size }} samples at ${stream.sampleRate} Hz"
    }

    fun getResult(stream: OfflineStream): OfflineRecognizerResult = OfflineRecognizerResult(stream.text)

    fun release() {}
}
