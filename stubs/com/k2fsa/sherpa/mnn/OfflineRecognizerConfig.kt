// Stand-in for sherpa-mnn's configuration classes, which no registry serves: only the parameters
// that AsrStreamManager passes.
package com.k2fsa.sherpa.mnn

/** SenseVoice 模型配置（替身） */
data class OfflineSenseVoiceModelConfig(
    val model: String,
    val language: String,
    val useInverseTextNormalization: Boolean
)

/** 离线模型配置（替身） */
data class OfflineModelConfig(
    val senseVoice: OfflineSenseVoiceModelConfig,
    val numThreads: Int,
    val debug: Boolean,
    val tokens: String,
    val modelType: String
)

/** 离线识别器配置（替身） */
data class OfflineRecognizerConfig(
    val modelConfig: OfflineModelConfig,
    val decodingMethod: String
)
