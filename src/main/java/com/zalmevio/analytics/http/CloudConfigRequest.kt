/*
 * Implements RemoteRepository by sending an asynchronous GET through HttpSender to the given url,
 * with up to 3 retries. The response JSON is expected to carry code, msg and data. A code of 0
 * hands the data object's text to success; anything else reaches fail as an HttpException. The
 * params lambda is called twice per fetch, once for headers and once for logging.
 */
package com.zalmevio.analytics.http

import com.zalmevio.analytics.utils.LogUtils
import com.zalmevio.cloudconfig.core.RemoteRepository
import com.zalmevio.cloudconfig.exception.HttpException
import org.json.JSONObject

class CloudConfigRequest(private val url: String, private val params: () -> Map<String, String>) :
    RemoteRepository {
    companion object {
        fun create(url: String, params: () -> Map<String, String>): RemoteRepository {
            return CloudConfigRequest(url, params)
        }
    }

    override fun fetchResource(success: (result: String) -> Unit, fail: (e: Exception) -> Unit) {
        // The params map is sent as request headers, not as query parameters.
        val builder = HttpSender.Builder(HttpMethod.GET_ASYNC, url)
            .setHeaders(params())
            .setRetries(3)

        LogUtils.b("CloudConfig Reques：$url", "${params()}")
        builder.enqueue(success, fail)
    }

    private fun HttpSender.Builder.enqueue(
        success: (result: String) -> Unit,
        fail: (e: Exception) -> Unit
    ) {
        setCallback(CloudConfigCallback(fail, success)).send()
    }

    class CloudConfigCallback(
        private val fail: (e: Exception) -> Unit,
        private val success: (result: String) -> Unit
    ) : ResponseCallback.JsonCallback() {
        override fun onSuccess(response: JSONObject?) {
            try {
                LogUtils.b("CloudConfig onResponse", "$response")
                // Only a numeric integer 0 counts as success; a string "0" or a missing code does
                // not.
                if (response != null && response.get("code") == 0) {
                    // A missing or non-object data field throws JSONException, which the catch
                    // below turns into code -1.
                    success(response.getJSONObject("data").toString())
                } else {
                    // A null response yields HttpException(-1, ""); a missing code or msg throws
                    // and is handled by the catch.
                    fail(
                        HttpException(
                            response?.getInt("code") ?: -1,
                            response?.getString("msg") ?: ""
                        )
                    )
                }
            } catch (e: Exception) {
                fail(HttpException(-1, e.message.toString()))
            }
        }

        override fun onFailure(code: Int, errorMessage: String?) {
            // Transport-level failures keep the code passed in by the callback machinery.
            fail(HttpException(code, errorMessage ?: ""))
        }

    }
}
