/*
 * Performs one blocking HTTP GET or POST over HttpURLConnection and turns the outcome into an
 * HttpResponse instead of throwing. Both methods open a connection with 30-second timeouts, apply
 * headers, connect and hand off to readResponse, which reads the status and then the body or error
 * stream, and disconnects in its finally block. An exception becomes an HttpResponse that records
 * the exception and keeps code 0. The static lastUrl is set before each request, is shared by all
 * instances, and is what readResponse passes on when it handles a redirect.
 */
package com.zalmevio.analytics.http;

import android.text.TextUtils;

import com.zalmevio.analytics.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest {
    private static String lastUrl; // 最后一次请求URL

    public HttpResponse get(String url, Map<String, String> header) {
        try {
            LogUtils.d("HttpRequest", String.format("url:%s,\nmethod:GET", url));
            lastUrl = url;
            HttpURLConnection connection = openConnection2(url,"GET");
            if (header != null) { // 添加请求头
                setHeaders(connection, header);
            }
            connection.connect();
            return readResponse(connection);
        } catch (Exception e) {
            // Failures here, such as a malformed URL or a refused connection, leave code at 0,
            // which HttpSender treats as neither success nor redirect.
            return errorResponse(e);
        }
    }

    public HttpResponse post(String url,String body,String contentType, Map<String, String> header) {
        BufferedWriter writer = null;
        try {
            lastUrl = url;
            HttpURLConnection connection =openConnection2(url,"POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            if(!TextUtils.isEmpty(contentType)){
                // Set only when given; HttpSender passes null for form posts, so those carry no
                // Content-Type set here.
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (header != null) { // 添加请求头
                setHeaders(connection, header);
            }
            connection.connect();
            // The body is written after connect(); with an empty body nothing is written and the
            // response is read straight away.
            if (!TextUtils.isEmpty(body)) {
                writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(),"UTF-8"));
                writer.write(body);
                writer.flush();
            }
            return readResponse(connection);
        } catch (Exception e) {
            return errorResponse(e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
    }

    private HttpURLConnection openConnection2(String url,String requestMethod) throws IOException {
        URL curURL = new URL(url);
        HttpURLConnection httpURLConnection = (HttpURLConnection)curURL.openConnection();
        httpURLConnection.setRequestMethod(requestMethod);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(30000);
        if(requestMethod.equals("POST")) {
            httpURLConnection.setDoOutput(true);
        }
        return httpURLConnection;
    }

    private void setHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null) {
            final Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                conn.setRequestProperty(key, headers.get(key)); // 添加请求头
            }
        }
    }

    private HttpResponse readResponse(HttpURLConnection connection) {
        HttpResponse response = new HttpResponse();
        try {
            int responseCode = response.code = connection.getResponseCode();
            if (HttpUtils.isRedirect(responseCode)) {
                // 重定向，记录跳转地址
                response.location = HttpUtils.getLocation(connection, lastUrl);
            }
            // content的长度
            connection.getContentLength();
            // 响应头中的日期
            long date = connection.getDate();
            // getDate reads the Date header and gives 0 when the server sent none.
            response.date = date;

            // A status below 400 reads the normal stream into body, and anything else reads the
            // error stream into errorMessage; a 302, for example, fills both location and body.
            if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                InputStream inputStream = connection.getInputStream();
                response.body = HttpUtils.readStream(inputStream);
            } else {
                InputStream inputStream = connection.getErrorStream();
                response.errorMessage = HttpUtils.readStream(inputStream);
            }
        } catch (IOException e) {
            // The finally block still disconnects before this error response is returned.
            return errorResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private HttpResponse errorResponse(Exception e) {
        // code keeps its default of 0, so callers can tell that no status was received.
        HttpResponse response = new HttpResponse();
        response.exception = e;
        response.errorMessage = e.getMessage();
        return response;
    }
}
