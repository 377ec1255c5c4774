/*
 * Generic callback pair that delivers either a response of type T or a NetroidError.
 */
package com.mimelor.commonlibrary.http;

import com.vincestyling.netroid.NetroidError;

/**
 * response delivery
 */
public interface ResponseListener<T> {

    void onSuccess(T response);

    void onError(NetroidError error);
}
