package com.dorbefen

/**
 * 操作结果类型
 *
 * 成功时携带值，失败时携带 [AppError]，代替抛出异常。
 */
sealed class Result<out T> {
    /** 成功结果 */
    data class Success<out T>(val value: T) : Result<T>()

    /** 失败结果 */
    data class Failure(val error: AppError) : Result<Nothing>()
}
