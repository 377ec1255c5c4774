/*
 * Sends JSON GET requests through NetworkManager's shared request queue. enqueue builds the final
 * URL from the base URL and the query parameters, records it on the ResponseHandler, and queues a
 * JsonRequest that parses with the given JsonParser and reports to the handler. If the queue has
 * not been set up, the request is dropped with only a log line.
 */
package com.mimelor.commonlibrary.http;

import android.net.Uri;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.download.NetworkManager;
import com.mimelor.commonlibrary.parser.JsonParser;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;

public final class HttpTool {
    /** json请求结果回调处理 */
    public static <E> void enqueue(Object tag, String url, JsonParser<E> callback, ResponseHandler<E> responseHandler) {
        // With no parameters the URL is only encoded and gets no query string appended.
        enqueue(tag, url, null, callback, responseHandler);
    }

    /** json请求结果回调处理 */
    public static <E> void enqueue(Object tag, String url, RequestParams params, JsonParser<E> callback, ResponseHandler<E> responseHandler) {
        if (NetworkManager.getRequestQueue() != null) {
            url = buildUrl(url, params);
            Logger.debug(url);
            // The handler is given the exact URL that is sent, after encoding and query string.
            if (responseHandler != null) {
                responseHandler.url = url;
            }
            JsonRequest<E> request = new JsonRequest<>(url, params);
            request.callback = callback;
            request.responseHandler = responseHandler;
            request.setTag(tag);
            NetworkManager.getRequestQueue().add(request);
        }else {
            Logger.error("HttpTool","sRequestQueue not init");
        }
    }

    /** 取消正在进行的请求 */
    public static void cancelAll(){
        // The filter accepts every request, so all queued requests are cancelled whatever their
        // tag.
        NetworkManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private static String buildUrl(String url, RequestParams params) {
        if (url == null) {
            return null;
        }
        try {
            // encodes what a URL may not hold (spaces, non-ASCII) and keeps its %XX escapes as they are
            url = Uri.encode(url, ":/?#[]@!$&'()*+,;=%");
        } catch (Exception ex) {
            Logger.debug("HttpTool","getUrlWithQueryString encoding URL",ex);
        }

        if (params != null) {  // Append query params to final url
            String paramString = params.toQueryString().trim();
            if (!paramString.equals("") && !paramString.equals("?")) {
                url += url.contains("?") ? "&" : "?";
                url += paramString;
            }
        }
        return url;
    }
}
