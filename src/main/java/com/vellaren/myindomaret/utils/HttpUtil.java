/*
 * Sends GET or form-encoded POST requests and returns the whole response body as text. Each public
 * method builds its request or field list and ends in execute, which sets the optional token
 * header, builds a fresh client that knows only the http scheme, runs the request and closes both
 * the response and the client. Calls share no state. HTTP error statuses are not checked, so an
 * error page's body comes back like any other.
 */
package com.vellaren.myindomaret.utils;

import com.vellaren.myindomaret.model.CommonModel;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. A refused connection throws
 * HttpHostConnectException. The token, where given, goes in the "token" header.
 */
public class HttpUtil {

    public static String postData(String url, CommonModel params) throws IOException {
        return postData(url, params, null);
    }

    public static String postData(String url, CommonModel params, String token) throws IOException {
        List<NameValuePair> fields = new ArrayList<>();
        for (Map.Entry<String, Object> entry : params.getProperties().entrySet()) {
            // A null value is sent as an empty field, so qr_code=null becomes qr_code=. Other
            // values go through String.valueOf, so Integer 5 is sent as 5.
            fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        return post(url, fields, token);
    }

    public static String postData(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> fields = new ArrayList<>();
        // Values are passed as given, and this overload never sends a token.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            fields.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return post(url, fields, null);
    }

    public static String fetchString(String url) throws IOException {
        return fetchString(url, null);
    }

    public static String fetchString(String url, String token) throws IOException {
        return execute(new HttpGet(url), token);
    }

    private static String post(String url, List<NameValuePair> fields, String token) throws IOException {
        HttpPost post = new HttpPost(url);
        // UTF-8 form encoding percent-encodes each field's UTF-8 bytes, so é goes out as %C3%A9.
        post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
        return execute(post, token);
    }

    private static String execute(HttpUriRequest request, String token) throws IOException {
        if (token != null) {
            // With a null token no header is set, which is how the overloads without a token send
            // none.
            request.setHeader("token", token);
        }
        // Plain HTTP only: the platform carries its own older org.apache.http.conn.ssl classes,
        // which the library's default TLS set-up cannot load beside.
        CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
        // The nested finally blocks close the response before the client, and both close even when
        // execute or reading the body throws.
        try {
            CloseableHttpResponse response = client.execute(request);
            try {
                // UTF-8 is used only when the response names no charset of its own.
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            } finally {
                response.close();
            }
        } finally {
            client.close();
        }
    }
}
