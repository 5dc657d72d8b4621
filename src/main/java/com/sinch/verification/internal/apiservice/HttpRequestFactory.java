package com.sinch.verification.internal.apiservice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestFactory {

    /**
     * Each call opens a new connection, so a request can be made again for every attempt.
     */
    HttpRequest create(HttpRequestParams params, HttpReplyHandler handler) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.url).openConnection();
        return new AsyncHttpRequest(params, connection, handler);
    }
}
