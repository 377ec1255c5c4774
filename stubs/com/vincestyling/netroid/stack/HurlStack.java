// Stand-in for Netroid's (com.vincestyling.netroid.stack) HurlStack: opens a request's HttpURLConnection.
package com.vincestyling.netroid.stack;

import com.vincestyling.netroid.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack {
    private static final int TIMEOUT_MS = 15000;

    private final String mUserAgent;
    private final SSLSocketFactory mSslSocketFactory;

    public HurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        mUserAgent = userAgent;
        mSslSocketFactory = sslSocketFactory;
    }

    /** A GET connection to the request's url carrying its headers, not yet connected. */
    public HttpURLConnection performRequest(Request<?> request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        if (connection instanceof HttpsURLConnection && mSslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
        }
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // This stub always uses GET, whatever the request's method. Netroid's stack sets the
        // method and body from the request and returns the response, not an unconnected
        // connection.
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", mUserAgent);
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
