// Stand-in for Netroid's (com.vincestyling.netroid.request) FileDownloadRequest: downloads a url into <file>.tmp,
// resuming from the length already there with a Range header, reports the progress and renames the finished
// download to <file>.
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.NetworkResponse;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public class FileDownloadRequest extends Request<Void> {
    private final File mStoreFile;
    private final File mTemporaryFile;

    public FileDownloadRequest(File storeFile, String url) {
        super(Method.GET, url, null);
        mStoreFile = storeFile;
        mTemporaryFile = new File(storeFile.getPath() + ".tmp");
    }

    @Override
    public void prepare() {
        addHeader("Range", "bytes=" + mTemporaryFile.length() + "-");
    }

    @Override
    public byte[] handleResponse(HttpURLConnection connection) throws IOException {
        // 206 continues the temporary file; a 200 answer is the whole file again
        boolean partial = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        long downloadedSize = partial ? mTemporaryFile.length() : 0;
        long contentLength = connection.getContentLengthLong();
        long fileSize = contentLength < 0 ? -1 : downloadedSize + contentLength;
        String contentRange = connection.getHeaderField("Content-Range");
        if (partial && contentRange != null && contentRange.lastIndexOf('/') >= 0) {
            try {
                fileSize = Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
                // "*": the total stays the one counted from Content-Length
            }
        }

        RandomAccessFile out = new RandomAccessFile(mTemporaryFile, "rw");
        InputStream in = connection.getInputStream();
        try {
            out.setLength(downloadedSize);
            out.seek(downloadedSize);
            postProgress(fileSize, downloadedSize);
            byte[] buffer = new byte[8192];
            int count;
            while (!isCanceled() && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                downloadedSize += count;
                postProgress(fileSize, downloadedSize);
            }
        } finally {
            in.close();
            out.close();
        }

        if (!isCanceled()) {
            if (fileSize >= 0 && downloadedSize != fileSize) {
                throw new IOException("Download incomplete: " + downloadedSize + " of " + fileSize + " bytes");
            }
            if (!mTemporaryFile.renameTo(mStoreFile)) {
                throw new IOException("Cannot rename " + mTemporaryFile + " to " + mStoreFile);
            }
        }
        return null;
    }

    private void postProgress(final long fileSize, final long downloadedSize) {
        post(new Runnable() {
            @Override
            public void run() {
                deliverDownloadProgress(fileSize, downloadedSize);
            }
        });
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return Response.success(null, response);
    }
}
