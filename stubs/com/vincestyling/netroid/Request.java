// Stand-in for Netroid's (com.vincestyling.netroid) Request: one HTTP request run by a RequestQueue worker, whose
// outcome is handed to the deliverX methods on the main looper.
package com.vincestyling.netroid;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {
    public interface Method {
        int GET = 0;
    }

    private final int mMethod;
    private final String mUrl;
    private IListener<T> mListener;
    private Object mTag;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private volatile boolean mCanceled;
    private Handler mDelivery;

    public Request(int method, String url, IListener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setListener(IListener<T> listener) {
        mListener = listener;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void addHeader(String field, String value) {
        mHeaders.put(field, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /** Form parameters of a request body; a GET sends none. */
    public Map<String, String> getParams() {
        return null;
    }

    /** Called on the worker right before the request goes out. */
    public void prepare() {
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    void setDelivery(Handler delivery) {
        mDelivery = delivery;
    }

    /** Runs r on the main looper, after the deliveries posted before it. */
    protected final void post(Runnable r) {
        mDelivery.post(r);
    }

    /** Reads the body of a successful answer; runs on the worker. */
    public byte[] handleResponse(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    public void deliverPreExecute() {
        if (mListener != null) mListener.onPreExecute();
    }

    public void deliverUsedCache() {
        if (mListener != null) mListener.onUsedCache();
    }

    public void deliverNetworking() {
        if (mListener != null) mListener.onNetworking();
    }

    public void deliverDownloadProgress(long fileSize, long downloadedSize) {
        if (mListener != null) mListener.onProgressChange(fileSize, downloadedSize);
    }

    public void deliverRetry() {
        if (mListener != null) mListener.onRetry();
    }

    public void deliverSuccess(T response) {
        if (mListener != null) mListener.onSuccess(response);
    }

    public void deliverError(NetroidError error) {
        if (mListener != null) mListener.onError(error);
    }

    public void deliverCancel() {
        if (mListener != null) mListener.onCancel();
    }

    public void deliverFinish() {
        if (mListener != null) mListener.onFinish();
    }
}
