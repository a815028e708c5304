/*
 * Base for HTTP response handlers. The sender calls dispatchResult or dispatchError, the body is
 * parsed on the calling thread, and the outcome is posted to the main looper. There onSuccess or
 * onFailure runs, followed every time by onFinished. dispatchResult also saves the response date
 * through ResponseStore before parsing. JsonCallback turns the body into a JSONObject, or null
 * when it is empty or malformed.
 */
package com.zalmevio.analytics.http

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.zalmevio.analytics.ZalmeVioAnalytics
import com.zalmevio.analytics.tracking.store.ResponseStore
import com.zalmevio.analytics.utils.LogUtils
import org.json.JSONException
import org.json.JSONObject

abstract class ResponseCallback<T> {

    companion object {
        /**
         * One main-looper Handler is shared by all callbacks, so every delivery runs on the main
         * thread.
         */
        private val handler = Handler(Looper.getMainLooper())

        private fun <T> deliverError(
            callback: ResponseCallback<T>,
            response: HttpResponse,
            errorMessage: String,
        ) {
            callback.onFailure(response.code, errorMessage)
            callback.onFinished()
        }

        private fun <T> deliverResult(
            callback: ResponseCallback<T>,
            result: T?,
        ) {
            callback.onSuccess(result)
            callback.onFinished()
        }
    }

    fun dispatchResult(response: HttpResponse) {
        // The date is stored for every successful response, even one whose body later fails to
        // parse.
        ResponseStore.getInstance(ZalmeVioAnalytics.mContext).save(response.date)
        val result = parse(response, response.body)
        // Only delivery moves to the main thread; parse has already run on the caller's thread.
        handler.post { deliverResult(this, result) }

    }

    fun dispatchError(response: HttpResponse) {
        // The error text is the first non-empty of body, errorMessage and exception text, then
        // "unknown error". With an empty body and null errorMessage, the exception's toString is
        // used.
        val result = if (!TextUtils.isEmpty(response.body)) {
            response.body
        } else if (!TextUtils.isEmpty(response.errorMessage)) {
            response.errorMessage
        } else {
            response.exception?.toString() ?: "unknown error"
        }
        handler.post { deliverError(this, response, result) }
    }

    abstract fun parse(response: HttpResponse, result: String): T?
    abstract fun onSuccess(result: T?)
    abstract fun onFailure(code: Int, errorMessage: String?)
    abstract fun onFinished()

    abstract class JsonCallback : ResponseCallback<JSONObject?>() {
        override fun parse(response: HttpResponse, result: String): JSONObject? {
            try {
                if (!TextUtils.isEmpty(result)) {
                    // An empty body returns null without an exception; malformed JSON is logged
                    // and also returns null.
                    return JSONObject(result)
                }
            } catch (e: JSONException) {
                LogUtils.e(e)
            }
            return null
        }

        override fun onFinished() {}
    }
}
