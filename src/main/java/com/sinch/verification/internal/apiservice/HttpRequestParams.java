package com.sinch.verification.internal.apiservice;

import java.util.Map;

/**
 * One HTTP request: the whole address, the method, the headers and a JSON body (null for none).
 */
public class HttpRequestParams {

    public final String url;
    public final String method;
    public final Map<String, String> headers;
    public final String body;

    public HttpRequestParams(String url, String method, Map<String, String> headers, String body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }
}
