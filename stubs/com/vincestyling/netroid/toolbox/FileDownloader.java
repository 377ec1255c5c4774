// Stand-in for Netroid's (com.vincestyling.netroid.toolbox) FileDownloader: a list of download tasks of which at
// most `parallelTaskCount` run at once on the RequestQueue; each task is driven through its DownloadController.
package com.vincestyling.netroid.toolbox;

import com.vincestyling.netroid.IListener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.FileDownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class FileDownloader {
    private final LinkedList<DownloadController> mTaskQueue = new LinkedList<>();
    private final RequestQueue mRequestQueue;
    private final int mParallelTaskCount;

    public FileDownloader(RequestQueue requestQueue, int parallelTaskCount) {
        mRequestQueue = requestQueue;
        mParallelTaskCount = parallelTaskCount;
    }

    /** Queues a download of url into storeFile; it starts as soon as a parallel slot is free. */
    public DownloadController add(File storeFile, String url, IListener<Void> listener) {
        DownloadController controller = new DownloadController(storeFile, url, listener);
        synchronized (mTaskQueue) {
            mTaskQueue.add(controller);
        }
        schedule();
        return controller;
    }

    /** The task still queued, running or paused for this file and url, or null. */
    public DownloadController get(File storeFile, String url) {
        synchronized (mTaskQueue) {
            for (DownloadController controller : mTaskQueue) {
                if (controller.mStoreFile.equals(storeFile) && controller.mUrl.equals(url)) {
                    return controller;
                }
            }
        }
        return null;
    }

    /** Discards every task. */
    public void clearAll() {
        ArrayList<DownloadController> controllers;
        synchronized (mTaskQueue) {
            controllers = new ArrayList<>(mTaskQueue);
        }
        for (DownloadController controller : controllers) {
            controller.discard();
        }
    }

    /** The request that performs one download; subclasses may dress it. */
    public FileDownloadRequest buildRequest(File storeFile, String url) {
        return new FileDownloadRequest(storeFile, url);
    }

    private void schedule() {
        synchronized (mTaskQueue) {
            int running = 0;
            for (DownloadController controller : mTaskQueue) {
                if (controller.mStatus == DownloadController.STATUS_DOWNLOADING) {
                    running++;
                }
            }
            for (DownloadController controller : mTaskQueue) {
                if (running >= mParallelTaskCount) {
                    return;
                }
                if (controller.deploy()) {
                    running++;
                }
            }
        }
    }

    private void remove(DownloadController controller) {
        synchronized (mTaskQueue) {
            mTaskQueue.remove(controller);
        }
        schedule();
    }

    public class DownloadController {
        static final int STATUS_WAITING = 0;
        static final int STATUS_DOWNLOADING = 1;
        static final int STATUS_PAUSE = 2;
        static final int STATUS_SUCCESS = 3;
        static final int STATUS_DISCARD = 4;

        private final File mStoreFile;
        private final String mUrl;
        private final IListener<Void> mListener;
        private FileDownloadRequest mRequest;
        private int mStatus = STATUS_WAITING;

        private DownloadController(File storeFile, String url, IListener<Void> listener) {
            mStoreFile = storeFile;
            mUrl = url;
            mListener = listener;
        }

        private boolean deploy() {
            if (mStatus != STATUS_WAITING) {
                return false;
            }
            final FileDownloadRequest request = buildRequest(mStoreFile, mUrl);
            mRequest = request;
            mRequest.setListener(new IListener<Void>() {
                private boolean isCanceled;

                @Override
                public void onPreExecute() {
                    mListener.onPreExecute();
                }

                @Override
                public void onUsedCache() {
                    mListener.onUsedCache();
                }

                @Override
                public void onNetworking() {
                    mListener.onNetworking();
                }

                @Override
                public void onProgressChange(long fileSize, long downloadedSize) {
                    mListener.onProgressChange(fileSize, downloadedSize);
                }

                @Override
                public void onRetry() {
                    mListener.onRetry();
                }

                @Override
                public void onSuccess(Void response) {
                    mStatus = STATUS_SUCCESS;
                    mListener.onSuccess(response);
                }

                @Override
                public void onError(NetroidError error) {
                    mListener.onError(error);
                }

                @Override
                public void onCancel() {
                    isCanceled = true;
                    if (mRequest == request && mStatus == STATUS_DOWNLOADING) {
                        // cancelled on the queue (RequestQueue.cancelAll), not through this controller: paused
                        mStatus = STATUS_PAUSE;
                        schedule();
                    }
                    mListener.onCancel();
                }

                @Override
                public void onFinish() {
                    // a cancelled request was paused or discarded: the task itself is not over
                    if (!isCanceled) {
                        mListener.onFinish();
                        remove(DownloadController.this);
                    }
                }
            });
            mStatus = STATUS_DOWNLOADING;
            mRequestQueue.add(mRequest);
            return true;
        }

        /** Stops a waiting or running task, keeping what is downloaded. */
        public boolean pause() {
            if (mStatus == STATUS_DOWNLOADING || mStatus == STATUS_WAITING) {
                if (mStatus == STATUS_DOWNLOADING) {
                    mRequest.cancel();
                }
                mStatus = STATUS_PAUSE;
                schedule();
                return true;
            }
            return false;
        }

        /** Queues a paused task again; it continues from what is downloaded. */
        public boolean resume() {
            if (mStatus == STATUS_PAUSE) {
                mStatus = STATUS_WAITING;
                schedule();
                return true;
            }
            return false;
        }

        /** Stops the task and forgets it. */
        public boolean discard() {
            if (mStatus == STATUS_DISCARD || mStatus == STATUS_SUCCESS) {
                return false;
            }
            if (mStatus == STATUS_DOWNLOADING) {
                mRequest.cancel();
            }
            mStatus = STATUS_DISCARD;
            remove(this);
            return true;
        }
    }
}
