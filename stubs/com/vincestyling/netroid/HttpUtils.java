// Stand-in for Netroid's (com.vincestyling.netroid) HttpUtils: decodes a response body as text.
package com.vincestyling.netroid;

import java.io.UnsupportedEncodingException;

public class HttpUtils {
    /** The body as a string, in the Content-Type's charset or else the response's default one. */
    public static String parseResponse(NetworkResponse response) {
        String charset = response.charset;
        String contentType = response.headers == null ? null : response.headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    charset = pair[1].trim();
                }
            }
        }
        try {
            return new String(response.data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}
