/*
 * Routes the app's network calls through one shared repository that hands each request to the
 * HttpFactory it was built with. Each suspend method moves a single factory call onto
 * Dispatchers.IO and returns that call's result unchanged, so callers on the main thread suspend
 * instead of blocking. Callers reach the repository only through getInstance, and whichever
 * HttpFactory is passed first is kept for the life of the process. Later factory arguments are
 * ignored. downloadPhoto is the one call that does not switch threads.
 */
package com.cymezo.pro.network

import okhttp3.RequestBody

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HttpRepository private constructor(private val netWork: HttpFactory) {

    companion object {
        /**
         * Stays unset until the first getInstance call, which is why every read goes through the
         * isInitialized checks.
         */
        private lateinit var instance: HttpRepository
        fun getInstance(netWork: HttpFactory): HttpRepository {
            // The outer check skips the lock once the instance exists. The inner check stops a
            // second thread that was waiting on the lock from building another instance after the
            // first one finished.
            if (Companion::instance.isInitialized.not()) synchronized(HttpRepository::class.java) {
                if (::instance.isInitialized.not()) instance = HttpRepository(netWork)
            }
            return instance
        }
    }

    suspend fun upImageOSS(imageUrl: String, requestBody: RequestBody) =
        withContext(Dispatchers.IO) {
            netWork.upOSS(imageUrl, requestBody)
        }

    suspend fun requestUploadAddress() = withContext(Dispatchers.IO) {
        netWork.upOriginOSS()
    }

    suspend fun requestManufacture(requestBody: RequestBody) = withContext(Dispatchers.IO) {
        netWork.manufacture(requestBody)
    }

    suspend fun sendEmail(orderId: String, requestBody: RequestBody) = withContext(Dispatchers.IO) {
        netWork.email(orderId, requestBody)
    }

    suspend fun requestManufactureDone(requestBody: RequestBody) = withContext(Dispatchers.IO) {
        netWork.manufactureDone(requestBody)
    }

    suspend fun requestLink() = withContext(Dispatchers.IO) {
        // Passes a fixed key, so callers cannot choose which link is requested.
        netWork.link("photography_course")
    }

    suspend fun feedBack(requestBody: RequestBody) = withContext(Dispatchers.IO) {
        netWork.feedback(requestBody)
    }

    suspend fun hotSpecsName() = withContext(Dispatchers.IO) {
        netWork.hotSpecs()
    }

    suspend fun searchSpecByWord(word: String) = withContext(Dispatchers.IO) {
        netWork.searchSpecsByWord(word)
    }

    suspend fun searchSpecById(specId: Int) = withContext(Dispatchers.IO) {
        netWork.searchSpecById(specId)
    }

    suspend fun getClothesList() = withContext(Dispatchers.IO) {
        netWork.clothesList()
    }

    suspend fun getProblems() = withContext(Dispatchers.IO) {
        // Passes a fixed key, so the caller cannot pick a different problem set.
        netWork.problems("common_problem_v2")
    }

    suspend fun getNumbers() = withContext(Dispatchers.IO) {
        netWork.customerServiceNumber()
    }

    suspend fun wechatPayEle(orderId: String) = withContext(Dispatchers.IO) {
        netWork.wechatPayEle(orderId)
    }

    suspend fun aliPayEle(orderId: String) = withContext(Dispatchers.IO) {
        netWork.aliPayEle(orderId)
    }

    /**
     * This method is not suspend and does not switch dispatchers, so the factory call runs on
     * whatever thread calls it.
     */
    fun downloadPhoto(url:String) = netWork.downloadPhoto(url)

    suspend fun orderInfoEle(orderId: String) =
        withContext(Dispatchers.IO) {
            netWork.orderInfoEle(orderId)
        }

    suspend fun orderStateEle(orderId: String) = withContext(Dispatchers.IO) {
        netWork.orderStateEle(orderId)
    }

    suspend fun confirmEleOrder(requestBody: RequestBody) =
        withContext(Dispatchers.IO) {
            netWork.confirmEleOrder(requestBody)
        }

    suspend fun printPlatform(requestBody: RequestBody) =
        withContext(Dispatchers.IO) {
            netWork.printPlatform(requestBody)
        }

    suspend fun deleteOrderEle(orderId: String) =
        withContext(Dispatchers.IO) {
            netWork.deleteOrderEle(orderId)
        }
}
