/*
 * A GET request whose response text is turned into a typed result by the JsonParser that HttpTool
 * sets, with the result or error passed to the ResponseHandler. All other lifecycle callbacks do
 * nothing. Headers come from the RequestParams whenever it is given.
 */
package com.mimelor.commonlibrary.http;

import com.logging.util.Logger;
import com.mimelor.commonlibrary.parser.JsonParser;
import com.vincestyling.netroid.HttpUtils;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.ParseError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.Response;

import java.util.Map;

import org.json.JSONException;

/**
 * a JSON based request
 */
public final class JsonRequest<E> extends Request<E> {
    JsonParser<E> callback;
    ResponseHandler<E> responseHandler;
    private RequestParams params;


    /**
     * The params are kept only for their headers; their query string is already in the URL that
     * HttpTool built.
     */
    public JsonRequest(String url, RequestParams params) {
        this(Request.Method.GET, url);
        this.params = params;
    }

    private JsonRequest(int method, String uri) {
        super(method, uri, null);
    }

    /**
     * Runs on a queue worker thread; a JSONException from the parser becomes a ParseError, which
     * is delivered through deliverError.
     */
    @Override
    protected Response<E> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = HttpUtils.parseResponse(response);
            E object = callback.parse(jsonString);
            return Response.success(object, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void deliverUsedCache() {
    }
    @Override
    public void deliverNetworking() {
    }
    @Override
    public void deliverPreExecute() {
    }
    @Override
    public void deliverFinish() {
    }
    @Override
    public void deliverRetry() {
    }
    @Override
    public void deliverCancel() {
    }

    @Override
    public void deliverSuccess(E response) {
        // responseHandler is null when the caller passed none, and the result is then dropped.
        if (responseHandler != null) {
            responseHandler.onSuccess(response);
        }
    }
    @Override
    public void deliverError(NetroidError error) {
        Logger.error("HttpTool","request fail: "+getUrl());
        if (responseHandler != null) {
            responseHandler.onError(error);
        }
    }


    @Override
    public Map<String, String> getHeaders() {
        // RequestParams always creates its header map, so any non-null params supplies its own
        // headers, even an empty map, in place of the defaults.
        if (params != null && params.getHeaders() != null) {
            return params.getHeaders();
        }
        return super.getHeaders();
    }
}
