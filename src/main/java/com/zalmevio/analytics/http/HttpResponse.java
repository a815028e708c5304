/*
 * Mutable result of an HttpRequest call; code 0 together with a non-null exception marks a request
 * that never got a status.
 */
package com.zalmevio.analytics.http;

import java.util.Locale;

public class HttpResponse {
    public int code;

    public String body;

    public String errorMessage;

    public String location;

    public long date;

    public Exception exception;

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "code:%d\nresult:%s\nlocation:%s\nerrorMsg:%s\nexception:%s",
                code, body, location, errorMessage, exception == null ? "" : exception.getMessage());
    }
}
