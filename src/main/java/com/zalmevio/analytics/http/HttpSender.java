/*
 * Sends asynchronous GET or POST requests built with Builder, running each attempt as a task on
 * HttpTaskManager and reporting through ResponseCallback. Only 200 and 204 count as success. One
 * redirect per sender is followed without using up an attempt, other failures are retried until
 * the attempt count runs out, and dispatchError then receives the last response. A POST carries
 * either form-encoded params or a JSON body, never both.
 */
package com.zalmevio.analytics.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class HttpSender {
    /**
     * Shared by every attempt of this sender, GET or POST, so only the first redirect is followed;
     * a later redirect counts as an ordinary failure.
     */
    private boolean retried = false; // 是否已重定向过

    public static class Builder {
        private HttpMethod mode;
        private String url;
        private Map<String, String> params;
        private Map<String, String> headers;
        private String body; // 请求体，字符串

        private ResponseCallback callback;

        /**
         * Counts total attempts, so 3 allows up to three requests before dispatchError.
         */
        private int retries = 1; // 默认只请求一次

        public Builder(HttpMethod mode, String url) {
            this.mode = mode;
            this.url = url;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }


        public Builder setCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        /**
         * A POST without params goes to the body constructor, and every other case uses the mode
         * constructor. The constructor itself starts the work, so nothing is returned.
         */
        public void send() {
            if (mode == HttpMethod.POST_ASYNC && params == null) {
                new HttpSender(url, body, headers, retries, callback);
            } else {
                new HttpSender(mode, url, params, headers, retries, callback);
            }
        }
    }

    private HttpSender(HttpMethod mode, String url, Map<String, String> params, Map<String, String> headers, int retries, ResponseCallback callback) {
        // Any mode other than these two sends nothing.
        switch (mode) {
            case POST_ASYNC:
                // Through send, this is reached only with non-null params, so buildBody
                // form-encodes them and the empty body string is ignored.
                retryPost(url, params, "", headers, retries, callback);
                break;
            case GET_ASYNC:
                retryGet(url, params, headers, retries, callback);
            default:
                break;
        }
    }

    private HttpSender(String url, String body, Map<String, String> headers, int retries, ResponseCallback callback) {
        retryPost(url, null, body, headers, retries, callback);
    }

    private void retryGet(final String url, final Map<String, String> params, final Map<String, String> headers, final int retries, final ResponseCallback callback) {
        // remains is the number of attempts left after this one; for example, retries 3 with
        // repeated 500s runs attempts with 3, 2 and 1, and the third, with remains 0, calls
        // dispatchError.
        final int remains = retries - 1;
        HttpTaskManager.execute2(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                HttpResponse response = request.get(appendQuery(url, params), headers);
                int code = response.code;
                // Only 200 and 204 succeed, so a 201 goes down the failure branches.
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
                    if (callback != null) {
                        callback.dispatchResult(response);
                    }
                } else if (!retried && HttpUtils.isRedirect(response.code)) {
                    retried = true;
                    // Passing retries rather than remains means the redirect uses up no attempt,
                    // and later attempts use the redirect location as their URL.
                    retryGet(response.location, params, headers, retries, callback);
                } else if (remains != 0) {
                    retryGet(url, params, headers, remains, callback);
                } else {
                    if (callback != null) {
                        callback.dispatchError(response);
                    }
                }
            }
        });
    }

    private void retryPost(final String url, final Map<String, String> params, final String body, final Map<String, String> headers, final int retries, final ResponseCallback callback) {
        final int remains = retries - 1;
        HttpTaskManager.execute2(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                // Body and content type are rebuilt on every attempt from the same params and
                // body, so a retry sends identical content.
                HttpResponse response = request.post(url, buildBody(params, body), resolveContentType(params, body), headers);
                int code = response.code;
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT) {
                    if (callback != null) {
                        callback.dispatchResult(response);
                    }
                } else if (!retried && HttpUtils.isRedirect(response.code)) {
                    // 重定向后，要更新最新的地址
                    retried = true;
                    retryPost(response.location, params, body, headers, retries, callback);
                } else if (remains != 0) {
                    retryPost(url, params, body, headers, remains, callback);
                } else {
                    if (callback != null) {
                        callback.dispatchError(response);
                    }
                }
            }
        });
    }

    private String appendQuery(String baseUrl, Map<String, String> params) {
        if (baseUrl == null || params == null) {
            return baseUrl;
        }

        // Adds ? or & depending on whether a query already exists, then key=value& for each entry,
        // and drops the last character; for example, "/p" with {a=1} gives "/p?a=1", and an empty
        // map strips the added ? again.
        String url = baseUrl;
        if (!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        for (String key : params.keySet()) {
            // Keys and values are appended as given, without the URL encoding that encodeForm
            // applies.
            url += key + "=" + params.get(key) + "&";
        }
        url = url.substring(0, url.length() - 1);
        return url;
    }

    private String buildBody(Map<String, String> params, String body) {
        // Params take precedence over body.
        if (params != null) {
            return encodeForm(params);
        } else if (!TextUtils.isEmpty(body)) {
            return body;
        }
        return null;
    }

    private String resolveContentType(Map<String, String> params, String body) {
        // Form bodies get no Content-Type here, so HttpRequest sets none; a non-empty body is
        // labelled as UTF-8 JSON.
        if (params != null) {
            return null;
        } else if (!TextUtils.isEmpty(body)) {
            return "application/json;charset=utf-8";
        }
        return null;
    }

    private String encodeForm(Map<String, String> params) {
        if (params != null) {
            StringBuilder paramsBuilder = new StringBuilder();
            try {
                boolean first = true;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (first) {
                        first = false;
                    } else {
                        // &号分割每对key、value
                        paramsBuilder.append("&");
                    }
                    // key和value必须进行编码
                    paramsBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                // An empty map yields an empty string, not null.
                return paramsBuilder.toString();
            } catch (UnsupportedEncodingException e) {
                // 编码失败时返回 null
            }
        }
        return null;
    }
}
