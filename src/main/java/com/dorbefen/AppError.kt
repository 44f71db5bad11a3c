package com.dorbefen

/**
 * 应用级错误定义
 *
 * 使用 sealed class 表示所有可能的错误情况，避免抛出异常。
 * 所有错误都返回 Result<T> 结果类型。
 */
sealed class AppError(val code: String, val message: String) {
    /**
     * 模型未加载
     */
    object ModelNotLoaded : AppError(ErrorCode.MODEL_NOT_LOADED, "Model not loaded")

    /**
     * 资源文件未找到
     * @param path 资源路径
     */
    data class AssetNotFound(val path: String) :
        AppError(ErrorCode.ASSET_NOT_FOUND, "Asset not found: $path")

    /**
     * 图片解码失败
     * @param path 图片路径或标识
     */
    data class ImageDecodeFailed(val path: String) :
        AppError(ErrorCode.IMAGE_DECODE_FAILED, "Failed to decode: $path")

    /**
     * 推理失败
     * @param reason 失败原因
     */
    data class InferenceFailed(val reason: String) :
        AppError(ErrorCode.INFERENCE_FAILED, "Inference failed: $reason")

    /**
     * 音频录音初始化失败
     * @param state AudioRecord 初始状态
     */
    data class AudioInitFailed(val state: String) :
        AppError("AUDIO_INIT_FAILED", "AudioRecord init failed: $state")

    /**
     * 未知错误
     * @param throwable 原始异常
     */
    data class UnknownError(val throwable: Throwable) :
        AppError(ErrorCode.UNKNOWN_ERROR, throwable.message ?: "Unknown error")

    /**
     * 内存不足错误
     */
    object OutOfMemory : AppError(ErrorCode.OUT_OF_MEMORY, "Out of memory")

    /**
     * 模型加载失败
     * @param reason 失败原因
     */
    data class ModelLoadFailed(val reason: String) :
        AppError(ErrorCode.MODEL_LOAD_FAILED, "Model load failed: $reason")

    /**
     * 无效图片
     */
    object ImageInvalid : AppError(ErrorCode.IMAGE_INVALID, "Invalid image")

    /**
     * 无效参数
     * @param param 参数名称
     */
    data class InvalidParameter(val param: String) :
        AppError(ErrorCode.INVALID_PARAMETER, "Invalid parameter: $param")

    /**
     * 权限不足
     */
    object PermissionDenied : AppError("PERMISSION_DENIED", "Permission denied")
}
