package com.dorbefen

/**
 * 错误码定义
 * 
 * 定义 DorbeFen 中使用的所有错误代码常量。
 */
object ErrorCode {
    /**
     * 模型未加载错误
     */
    const val MODEL_NOT_LOADED = "MODEL_NOT_LOADED"
    
    /**
     * 资源文件未找到错误
     */
    const val ASSET_NOT_FOUND = "ASSET_NOT_FOUND"
    
    /**
     * 图片解码失败错误
     */
    const val IMAGE_DECODE_FAILED = "IMAGE_DECODE_FAILED"
    
    /**
     * 图片无效错误
     */
    const val IMAGE_INVALID = "IMAGE_INVALID"
    
    /**
     * 推理失败错误
     */
    const val INFERENCE_FAILED = "INFERENCE_FAILED"
    
    /**
     * 未知错误
     */
    const val UNKNOWN_ERROR = "UNKNOWN_ERROR"
    
    /**
     * 内存不足错误
     */
    const val OUT_OF_MEMORY = "OUT_OF_MEMORY"
    
    /**
     * 模型加载失败错误
     */
    const val MODEL_LOAD_FAILED = "MODEL_LOAD_FAILED"
    
    /**
     * 无效参数错误
     */
    const val INVALID_PARAMETER = "INVALID_PARAMETER"
}
