/*
 * Two constants naming request kinds; the enum holds nothing else.
 */
package com.zalmevio.analytics.http;

public enum HttpMethod {
    GET_ASYNC,
    POST_ASYNC
}
