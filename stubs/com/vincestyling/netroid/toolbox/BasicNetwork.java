// Stand-in for Netroid's (com.vincestyling.netroid.toolbox) BasicNetwork: performs a request over a HurlStack and
// lets the request read the body of a 2xx answer.
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.Network;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.stack.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BasicNetwork implements Network {
    private final HurlStack mHttpStack;
    private final String mDefaultCharset;

    public BasicNetwork(HurlStack httpStack, String defaultCharset) {
        mHttpStack = httpStack;
        mDefaultCharset = defaultCharset;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        HttpURLConnection connection = null;
        try {
            connection = mHttpStack.performRequest(request);
            int statusCode = connection.getResponseCode();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.put(field.getKey(), field.getValue().get(0));
                }
            }
            if (statusCode < 200 || statusCode > 299) {
                throw new NetroidError(new NetworkResponse(statusCode, null, headers, mDefaultCharset));
            }
            byte[] data = request.handleResponse(connection);
            return new NetworkResponse(statusCode, data, headers, mDefaultCharset);
        } catch (IOException e) {
            throw new NetroidError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
