/*
 * Fetches URL blacklist entries from a remote config endpoint, caches them in a local file and
 * publishes their URLs into the shared config. onStartWithCache sends product name and app version
 * as a JSON POST on the shared OkHttp client. Its callback parses the reply and reports the
 * outcome through the base class's dispatchLoadSuccess or dispatchLoadFailure. onSaveIntoCache and
 * onLoadFromCache write and read the same one-entity-per-line file under CacheProvider's
 * directory, and onClearCache deletes it. onLoadSuccess turns the entities into a string array
 * under "blackList" and then calls notifyChange.
 */
package com.valvotro.moses2.support.config.remote.blacklist

import com.google.gson.reflect.TypeToken
import com.valvotro.moses2.MosesContext
import com.valvotro.moses2.MosesLogger
import com.valvotro.moses2.support.config.remote.AsyncConfigLoader
import com.valvotro.moses2.support.config.remote.CacheableConfigLoader
import com.valvotro.moses2.support.config.remote.RemoteReqParam
import com.valvotro.moses2.support.config.remote.RemoteResp
import com.valvotro.moses2.support.util.CacheProvider
import com.valvotro.moses2.support.util.JsonUtil
import com.valvotro.moses2.support.util.OkHttpMimeTypes
import com.valvotro.moses2.support.util.RetryPolicy
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

class BlackListLoader(retryPolicy: RetryPolicy? = null) : CacheableConfigLoader<List<BlackListEntity>>(retryPolicy) {

    companion object {
        /**
         * Relative path appended to the configured remoteConfUrl to form the request URL.
         */
        const val URL_BLACK_LIST = "read/EWT/urlBlackList/v1"

        const val CACHE_KEY = "blacklist"

        const val BLACK_LIST_FILE = "blacklist.txt"
    }

    /* ======================
     * Override: CacheableConfigLoader
     * ====================== */
    override fun onInitialized() {
    }

    override fun getCacheKey(): String = CACHE_KEY

    override fun onClearCache(mosesContext: MosesContext) {
        val dir = CacheProvider.getDir(mosesContext)
        if (dir != null) {
            MosesLogger.debug { "Clear blacklist cache at ${dir.absolutePath}" }
            val file = File(dir, BLACK_LIST_FILE)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    override fun onStartWithCache(retry: Boolean, willRetryOnFailure: Boolean, cachedResult: List<BlackListEntity>?, cacheExpired: Boolean) {

        // Without a context the method returns before reporting either success or failure.
        val mosesContext = getMosesContext() ?: return

        // 读取配置
        val url = mosesContext.config.getString("remoteConfUrl") ?: let {
            // 未配置 remoteConfUrl，加载失败
            dispatchLoadFailure(true)
            // A missing base URL is reported as dispatchLoadFailure(true), while network and HTTP
            // errors go through handleOnFailure, which passes false.
            return
        }

        // Falls back to "unknown" when productName is not configured.
        val productName = mosesContext.config.getString("productName", "unknown")
        val appVersion = mosesContext.environment.appVersion

        // Build param
        val jsonParam = JsonUtil.toJson(RemoteReqParam(productName, appVersion))

        val requestBody = RequestBody.create(OkHttpMimeTypes.JSON, jsonParam)

        // Adds a separator only when needed, so base "x/conf" and base "x/conf/" both give
        // "x/conf/" followed by URL_BLACK_LIST.
        val suffix = if (url.endsWith("/")) "" else "/"

        val reqUrl = "$url$suffix$URL_BLACK_LIST"
        val request = Request.Builder()
                .url(reqUrl)
                .post(requestBody)
                .build()

        // call
        AsyncConfigLoader.okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Transport errors share the fallback logic used for non-2xx responses.
                handleOnFailure(willRetryOnFailure, cachedResult)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // Reading the body as a string also closes it, so this branch needs no
                    // explicit close.
                    val json = response.body()!!.string()
                    var resultList: List<BlackListEntity>? = null
                    try {
                        // A TypeToken keeps the nested generic type at runtime, which a plain
                        // class literal would lose to erasure.
                        val remoteResp = JsonUtil.getBean<RemoteResp<ArrayList<BlackListEntity>>>(json,
                                object : TypeToken<RemoteResp<ArrayList<BlackListEntity>>>() {}.type)
                        if (remoteResp != null) {
                            resultList = remoteResp.resultList
                        }
                    } catch (e: Exception) {
                        // 忽略
                    }

                    // Any exception thrown while dispatching success is turned into a failure. A
                    // null resultList, whether from a parse error or a missing field, is also
                    // reported as failure.
                    try {
                        if (resultList != null) {
                            dispatchLoadSuccess(resultList)
                        } else {
                            // 取值失败
                            dispatchLoadFailure(true)
                        }
                    } catch (e: Exception) {
                        // 出错，视同失败
                        dispatchLoadFailure(true)
                    }
                } else {
                    // The body is never read on this path, so the response is closed explicitly to
                    // release the connection.
                    response.close()
                    handleOnFailure(willRetryOnFailure, cachedResult)
                }
            }
        })
    }

    override fun onDestroy() {
    }

    override fun onLoadSuccess(result: List<BlackListEntity>) {
        super.onLoadSuccess(result)

        // 这里赋值给 config
        val config = config
        if (config != null) {
            // Entities whose url is null are skipped, so the stored array can be shorter than the
            // result.size logged below.
            val blackList = ArrayList<String>()
            for (entity in result) {
                entity.url?.let {
                    blackList.add(it)
                }
            }
            config.putStringArray("blackList", blackList.toTypedArray())
            config.notifyChange()
        }
        MosesLogger.debug { "Load black list success (total ${result.size})" }
        result.forEachIndexed { index, e -> MosesLogger.debug { "($index) ${e.url}" } }
    }

    override fun onLoadFailure() {
        super.onLoadFailure()
        MosesLogger.debug { "Load black list failed" }
    }

    override fun onSaveIntoCache(mosesContext: MosesContext, result: List<BlackListEntity>): Boolean {
        val dir = CacheProvider.getDir(mosesContext)
        if (dir != null) {
            MosesLogger.debug { "Cache blacklist at ${dir.absolutePath}" }
            try {
                val file = File(dir, BLACK_LIST_FILE)
                // The file is deleted and recreated so that each save fully replaces the previous
                // list rather than appending to it.
                if (file.exists()) {
                    file.delete()
                }
                if (file.createNewFile()) {
                    BufferedWriter(FileWriter(file)).use { bw ->
                        for (entity in result) {
                            // Writes one JSON object per line, which is the format onLoadFromCache
                            // parses line by line.
                            bw.write(JsonUtil.toJson(entity))
                            bw.write("\n")
                        }
                    }
                }
            } catch (e: IOException) {
                MosesLogger.error({ "Save blacklist to cache error" }, e)
                return false
            }
        }

        // Also returned when no cache directory is available.
        return true
    }

    override fun onLoadFromCache(mosesContext: MosesContext): List<BlackListEntity>? {
        val dir = CacheProvider.getDir(mosesContext)
        var ret: ArrayList<BlackListEntity>? = null
        if (dir != null) {
            try {
                val f = File(dir, BLACK_LIST_FILE)
                if (f.exists()) {
                    MosesLogger.debug { "Load blacklist cache from ${dir.absolutePath}" }
                    // ret stays null if the file is missing and becomes an empty list if the file
                    // is empty. Lines that parse to null are dropped. If an exception is thrown
                    // partway through, the entries read so far are still returned.
                    FileReader(f).buffered(1024).useLines { lines ->
                        ret = ArrayList()
                        lines.forEach { s ->
                            JsonUtil.getBean(s, BlackListEntity::class.java)?.let { e ->
                                ret!!.add(e)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                MosesLogger.error({ "Load blacklist cache error" }, e)
            }
        }
        ret?.forEachIndexed { index, blackListEntity ->
            MosesLogger.debug { "$index ${blackListEntity.url}" }
        }
        return ret
    }

    /**
     * Falls back to cached data only when no retry is pending. For example,
     * willRetryOnFailure=false with a cached list dispatches that list as success, while
     * willRetryOnFailure=true or a null cache dispatches failure.
     */
    private fun handleOnFailure(willRetryOnFailure: Boolean, cachedResult: List<BlackListEntity>?) {
        if (!willRetryOnFailure && cachedResult != null) {
            dispatchLoadSuccess(cachedResult)
        } else {
            dispatchLoadFailure(false)
        }
    }
}
