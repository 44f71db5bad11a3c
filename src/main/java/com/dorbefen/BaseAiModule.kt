package com.dorbefen

import android.content.res.AssetManager
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * MNN AI模块基类
 * 
 * 提供所有AI模块的通用功能:
 * - 模型资源复制到缓存目录
 * - 模型加载状态管理  
 * - 资源释放和错误处理
 */
abstract class BaseAiModule(
    protected val reactContext: ReactApplicationContext,
    protected val assetManager: AssetManager,
    private val moduleName: String
) : Closeable {
    
    /**
     * For example, moduleName "Asr" gives the tag "DorbeFenAsr".
     */
    protected val TAG = "DorbeFen$moduleName"
    /**
     * The SupervisorJob keeps one failed child from cancelling the others. The scope is cancelled
     * in close(), so the module cannot start work after that.
     */
    protected val moduleScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    /** 模型是否已加载 */
    protected var isModelLoaded = false
    
    /**
     * 从Asset目录复制模型文件到缓存目录
     * 
     * @param assetPath Asset中的路径
     * @param filename 本地文件名
     * @return 复制后的文件,如果失败返回Result.Failure
     */
    protected fun copyAssetToCache(
        assetPath: String,
        filename: String
    ): Result<File> {
        return try {
            Log.d(TAG, "📦 [copyAssetToCache] Attempting to copy: $assetPath")
            
            val cacheDir = File(reactContext.cacheDir, moduleName.lowercase())
            
            // 确保缓存目录存在
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    Log.e(TAG, "❌ Failed to create directory: ${cacheDir.absolutePath}")
                    // A directory failure is also reported as AssetNotFound, with the directory
                    // path in place of the asset path.
                    return Result.Failure(AppError.AssetNotFound("Failed to create directory: ${cacheDir.absolutePath}"))
                }
                Log.d(TAG, "✅ Created cache directory: ${cacheDir.absolutePath}")
            }
            
            val targetFile = File(cacheDir, filename)
            
            // 如果文件已存在,跳过复制
            if (targetFile.exists()) {
                // An existing file is reused by name only, without comparing its size or contents.
                // A changed asset under the same filename keeps the old copy.
                Log.d(TAG, "✅ File already exists, skipping copy: $filename (size: ${targetFile.length()} bytes)")
                return Result.Success(targetFile)
            }
            
            Log.d(TAG, "📂 Opening asset: $assetPath")
            // Copy into a part file and rename it when done, so a copy that stops partway never
            // stands under the final name. use closes both streams even when the copy throws.
            val partFile = File(cacheDir, "$filename.part")
            assetManager.open(assetPath).use { input ->
                Log.d(TAG, "📥 Asset size: ${input.available()} bytes")
                partFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            if (!partFile.renameTo(targetFile)) throw IOException("Failed to rename ${partFile.name}")
            
            Log.i(TAG, "✅ Asset copied successfully: ${targetFile.absolutePath} (size: ${targetFile.length()} bytes)")
            Result.Success(targetFile)
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "❌ Asset not found: $assetPath", e)
            Log.e(TAG, "   Make sure the file exists in assets directory")
            Result.Failure(AppError.AssetNotFound(assetPath))
        } catch (e: Exception) {
            Log.e(TAG, "❌ Error copying asset: $assetPath", e)
            // Other I/O errors are reported as AssetNotFound too, so callers cannot tell them
            // apart from a missing asset.
            Result.Failure(AppError.AssetNotFound(assetPath))
        }
    }
    
    /**
     * 加载模型实现(由子类实现)
     * 
     * @param params 模型参数
     * @return 加载结果
     */
    abstract fun loadModelInternal(params: Map<String, Any?>): Result<String>
    
    /**
     * 释放模型实现(由子类实现)
     */
    abstract fun releaseModelInternal(): Result<String>
    
    /**
     * 关闭模型和资源
     * 
     * 由子类实现具体的清理逻辑
     */
    override fun close() {
        // Exceptions from cleanup are logged rather than rethrown.
        try {
            releaseModelInternal()
            moduleScope.cancel()
            Log.i(TAG, "Module closed")
        } catch (e: Exception) {
            Log.e(TAG, "Error closing module", e)
        }
    }
}
