// Stand-in for Netroid's (com.vincestyling.netroid) RequestQueue: worker threads that perform the added requests
// through a Network and deliver every outcome on the main looper.
package com.vincestyling.netroid;

import android.os.Handler;
import android.os.Looper;

import com.vincestyling.netroid.cache.DiskCache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final Network mNetwork;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrentRequests = new HashSet<>();
    private final BlockingQueue<Request<?>> mNetworkQueue = new LinkedBlockingQueue<>();
    private final Thread[] mDispatchers;

    public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        // This stub ignores the cache argument, and add sends every request to the network queue.
        // Netroid's queue uses a given DiskCache to serve cached responses through a cache
        // dispatcher.
        mDispatchers = new Thread[threadPoolSize];
    }

    public void start() {
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            final Thread dispatcher = new Thread("NetroidDispatcher-" + i) {
                @Override
                public void run() {
                    while (!isInterrupted()) {
                        Request<?> request;
                        try {
                            request = mNetworkQueue.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        perform(request);
                    }
                }
            };
            mDispatchers[i] = dispatcher;
            dispatcher.start();
        }
    }

    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].interrupt();
                mDispatchers[i] = null;
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setDelivery(mDelivery);
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mNetworkQueue.add(request);
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == tag;
            }
        });
    }

    private <T> void perform(final Request<T> request) {
        try {
            if (request.isCanceled()) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        request.deliverCancel();
                    }
                });
                return;
            }
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverPreExecute();
                    request.deliverNetworking();
                }
            });
            Response<T> response;
            try {
                request.prepare();
                response = request.parseNetworkResponse(mNetwork.performRequest(request));
            } catch (NetroidError e) {
                response = Response.error(e);
            } catch (RuntimeException e) {
                response = Response.error(new NetroidError(e));
            }
            final Response<T> outcome = response;
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    if (request.isCanceled()) {
                        request.deliverCancel();
                    } else if (outcome.isSuccess()) {
                        request.deliverSuccess(outcome.result);
                    } else {
                        request.deliverError(outcome.errorDetail);
                    }
                }
            });
        } finally {
            synchronized (mCurrentRequests) {
                mCurrentRequests.remove(request);
            }
            mDelivery.post(new Runnable() {
                @Override
                public void run() {
                    request.deliverFinish();
                }
            });
        }
    }
}
