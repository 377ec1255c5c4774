package com.mimelor.commonlibrary.http;

/**
 * response listener that also keeps the requested url
 */
public abstract class ResponseHandler<T> implements ResponseListener<T> {
	String url;
}
