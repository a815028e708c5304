/*
 * Static helpers for HTTP exchanges over HttpURLConnection: spotting a redirect status, resolving
 * a redirect's Location header against the URL just requested, and draining a response body into
 * UTF-8 text. They hold no state and can be called in any order.
 */
package com.zalmevio.analytics.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    public static boolean isRedirect(int code) {
        // 307 and 308 have no named constant in HttpURLConnection, so they are compared as plain
        // numbers.
        return code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307
                || code == 308;
    }

    /**
     * The Location header, a relative one resolved against the last URL.
     */
    public static String getLocation(HttpURLConnection connection, String lastUrl) throws IOException {
        String location = connection.getHeaderField("Location");
        if (location == null || lastUrl == null) {
            return location;
        }
        // new URL(base, spec) keeps an absolute Location as given and resolves a relative one;
        // e.g. a location of c against a last URL ending in /a/b gives one ending in /a/c.
        return new URL(new URL(lastUrl), location).toString();
    }

    /**
     * The whole stream as UTF-8 text; "" for no stream.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        // try-with-resources closes the caller's stream even when a read throws.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
