// Stand-in for Netroid's (com.vincestyling.netroid) Response: a parsed result or the error that took its place.
package com.vincestyling.netroid;

public class Response<T> {
    public final T result;
    public final NetroidError errorDetail;

    private Response(T result, NetroidError error) {
        this.result = result;
        this.errorDetail = error;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(NetroidError error) {
        return new Response<>(null, error);
    }

    public boolean isSuccess() {
        return errorDetail == null;
    }
}
