package com.mimelor.commonlibrary.http;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP parameters
 */
public final class RequestParams {
    /**
     * LinkedHashMap keeps insertion order, so query parameters appear in the order they were
     * added. Putting an existing key replaces its value in place.
     */
    protected final Map<String, String> headers;
    protected final Map<String, String> params;
    protected final Map<String, String> extras;

    public RequestParams() {
        headers = new LinkedHashMap<>();
        params = new LinkedHashMap<>();
        extras = new LinkedHashMap<>();
    }

    /**
     * Adds a String value to the set of string parameters to be sent along with
     * the HTTP, the key-value pair will be encoded as the URL query parameters e.g: k=v
     *
     * @param key key
     * @param value value
     */
    public final void put(String key, String value) {
        // A null key or value is dropped without notice.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Adds an int value to the set of string parameters to be sent along with
     * the HTTP, the key-value pair will be encoded as the URL query parameters e.g: k=v
     *
     * @param key key
     * @param value value
     */
    public final void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final String toQueryString() {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are encoded, so keys must already be URL-safe. For example, put("q",
                // "a b") yields "q=a%20b".
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(Uri.encode(entry.getValue()));
                sb.append("&");
            }
            // Removes the trailing "&". An empty map gives "".
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }
}
