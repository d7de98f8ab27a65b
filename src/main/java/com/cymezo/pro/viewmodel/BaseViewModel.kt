/*
 * Uploads image bytes to OSS storage for subclasses and reports results through LiveData. The
 * upImage overloads turn a File, Bitmap, byte array or content Uri into bytes, then upOss fetches
 * an upload URL and key and sends the bytes there. Success puts the key in upKey. Failure puts a
 * message in error. Coroutines run in viewModelScope, so work is cancelled when the ViewModel is
 * cleared.
 */
package com.cymezo.pro.viewmodel

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.extensions.compressToBytes
import com.cymezo.pro.ProApplication
import com.cymezo.pro.network.HttpProvider
import com.cymezo.pro.network.model.bean.apiV2.UpOriginalBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.await
import java.io.File
import java.io.InputStream

abstract class BaseViewModel : ViewModel() {
    companion object {
        private const val TAG = "BaseViewModel"
    }

    val tag = this.javaClass.simpleName
    /**
     * Indexed by position; launch uses index 1.
     */
    protected val errorMsg =
        arrayOf("APP初始化异常，请重试", "网络异常，请重试", "文件读取失败，请重试")

    val error = MutableLiveData<String>()
    /**
     * Set after each upImage call, and set to null when upOss fails.
     */
    val upKey = MutableLiveData<String>()


    /**
     * Any Throwable from block but cancellation is turned into the network error message, errorMsg[1].
     */
    fun launch(block: suspend () -> Unit) = viewModelScope.launch {
        try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            error.value = errorMsg[1]
        }
    }

    /**
     * Unlike the one-block launch, errorBlock also receives CancellationException.
     */
    fun launch(block: suspend () -> Unit, errorBlock: suspend (Throwable) -> Unit) =
        viewModelScope.launch {
            try {
                block()
            } catch (e: Throwable) {
                errorBlock(e)
            }
        }

    /**
     * 上传图片到 oss
     */
    fun upImage(file: File) = launch {
        // The file is read on the IO dispatcher so the upload never reads from disk on the main
        // thread.
        upKey.value = upOss(withContext(Dispatchers.IO) { file.readBytes() })
    }

    fun upImage(bitmap: Bitmap) = launch {
        upKey.value = upOss(bitmap.compressToBytes())
    }

    fun upImage(byteArray: ByteArray?) = launch {
        upKey.value = upOss(byteArray)
    }

    fun upImage(uri: Uri) = launch {
        val bytes = readBytes(uri)
        upKey.value = upOss(bytes)
    }

    /**
     * Two steps: upOriginOSS returns a target url and key, then the bytes go to that url. The key
     * is returned only after both calls succeed.
     */
    protected suspend fun upOss(byteArray: ByteArray?): String? {
        if (byteArray == null) {
            error.value = "文件无法读取"
            return null
        }
        return try {
            val data: UpOriginalBean = HttpProvider.httpService.upOriginOSS().await()
            HttpProvider.ossService.upOSS(data.url, byteArray.toRequestBody()).await()
            return data.key
        } catch (e: Exception) {
            error.value = "服务器连接超时"
            null
        }
    }

    /**
     * Falls back to an asset file descriptor when openInputStream yields null; any thrown
     * exception becomes null.
     */
    private fun openInputStream(uri: Uri): InputStream? = runCatching {
        ProApplication.getInstance().contentResolver.openInputStream(uri) ?: ProApplication.getInstance().contentResolver.openAssetFileDescriptor(
            uri,
            "r"
        )?.createInputStream()
    }.getOrNull()

    /**
     * use closes the stream; failures are logged and return null, which upOss turns into an error
     * message.
     */
    suspend fun readBytes(uri: Uri): ByteArray? = withContext(Dispatchers.IO) {
        runCatching {
            openInputStream(uri)?.use(InputStream::readBytes)
        }.onFailure {
            Log.e(TAG, "readBytes: ", it)
        }.getOrNull()
    }
}
