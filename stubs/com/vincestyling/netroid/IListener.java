// Stand-in for Netroid's (com.vincestyling.netroid) request listener: the callbacks a request delivers on the main looper.
package com.vincestyling.netroid;

public interface IListener<T> {
    void onPreExecute();

    void onUsedCache();

    void onNetworking();

    void onProgressChange(long fileSize, long downloadedSize);

    void onRetry();

    void onSuccess(T response);

    void onError(NetroidError error);

    void onCancel();

    void onFinish();
}
