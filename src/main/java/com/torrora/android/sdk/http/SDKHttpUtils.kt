/*
 * post copies the caller's params, adds session fields and runs the POST on a pooled thread, where
 * encode, request and read build the body, send it and drain the reply. Exactly one callback per
 * post is then posted through mainHandler: a connection failure, a status other than 200 or a
 * non-JSON body becomes HttpError(-1, exception message).
 */
package com.torrora.android.sdk.http

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject
import udek.ConfigManager
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Posts form requests to the game backend off the main thread. The callback gets the whole answer
 * ({"result":true,"data":{...}}) on success, or an HttpError made from the answer's error object.
 */
object SDKHttpUtils {
    private const val TAG = "QGHttp"
    private const val TIMEOUT_MS = 15000

    /**
     * Cached pool: concurrent posts run in parallel, so their callbacks can arrive in any order.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(path: String, params: MutableMap<String, Any>, cb: HttpCallback<JSONObject>) {
        // Session values are read on the calling thread; values the caller set itself win.
        val form = LinkedHashMap<String, Any>(params)
        form.putIfAbsent("productCode", ConfigManager.productCode())
        val user = ConfigManager.userData()
        // With no logged-in user, uid and authToken are left out of the form rather than sent
        // empty.
        if (user != null) {
            form.putIfAbsent("uid", user.uid)
            form.putIfAbsent("authToken", ConfigManager.authToken())
        }
        // Trailing slashes are dropped so a base ending in / plus /v1/auth/createOrder has one
        // slash between; an empty baseUrl leaves only the path, which URL rejects as a -1 error.
        val url = HttpConfig.baseUrl.trimEnd('/') + path
        executor.execute {
            val answer: JSONObject = try {
                JSONObject(request(url, encode(form)))
            } catch (e: Exception) {
                Log.w(TAG, "post $path failed: ${e.message}")
                val transportError = HttpError(-1, e.message ?: e.javaClass.simpleName)
                mainHandler.post { cb.onFailed(transportError) }
                return@execute
            }
            mainHandler.post {
                if (answer.optBoolean("result")) {
                    cb.onSuccess(answer)
                } else {
                    // Without an error object the failure is -1 with "request failed"; an error
                    // object without an id also gives -1.
                    val err = answer.optJSONObject("error")
                    cb.onFailed(
                        HttpError(err?.optInt("id", -1) ?: -1, err?.optString("message") ?: "request failed")
                    )
                }
            }
        }
    }

    private fun encode(form: Map<String, Any>): String =
        form.entries.joinToString("&") {
            // Each value goes through toString, so a payType of 30 is sent as payType=30;
            // URLEncoder turns spaces into +.
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }

    private fun request(url: String, body: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw java.io.IOException("HTTP $code")
            }
            return conn.inputStream.use { read(it) }
        } finally {
            conn.disconnect()
        }
    }

    private fun read(input: InputStream): String {
        val out = ByteArrayOutputStream()
        input.copyTo(out)
        return out.toString("UTF-8")
    }
}
