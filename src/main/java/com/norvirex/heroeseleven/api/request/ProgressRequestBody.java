/*
 * Streams a file as an upload body and reports percent progress on the main thread. The create
 * factories attach a MIME type, either derived from the file extension or given as a string, and
 * the multipart helpers wrap the body as a form field named "file". When OkHttp writes the body,
 * writeTo copies the file in 2048-byte chunks and posts a ProgressUpdater for each chunk to the
 * main looper, which then calls the listener.
 */
package com.norvirex.heroeseleven.api.request;

import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    private MediaType contentType;
    private File mFile;
    private UploadCallbacks mListener;

    public static ProgressRequestBody create(File file, UploadCallbacks callback) {
        ProgressRequestBody requestBody = new ProgressRequestBody(file, callback);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        Logger.d("extension " + extension);
        // A path with no recognisable extension falls back to "jpg", so it is looked up as a JPEG
        // image.
        if (extension == null || extension.equalsIgnoreCase("")) {
            extension = "jpg";
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Logger.d("MIME type " + mimeType);
        // An extension the map does not know leaves contentType null, so the body carries no
        // content type.
        requestBody.contentType = mimeType == null ? null : MediaType.parse(mimeType);
        Logger.d("contentType " + requestBody.contentType);
        return requestBody;
    }

    public static ProgressRequestBody create(File file, String contentType, UploadCallbacks callback) {
        ProgressRequestBody requestBody = new ProgressRequestBody(file, callback);
        requestBody.contentType = MediaType.parse(contentType);
        return requestBody;
    }

    public static MultipartBody.Part createMultipartBodyPart(File file, UploadCallbacks callback) {
        ProgressRequestBody requestBody = create(file, callback);
        return MultipartBody.Part.createFormData("file", file.getName(), requestBody);
    }

    public static MultipartBody.Part createMultipartBodyPart(File file, String contentType, UploadCallbacks callback) {
        ProgressRequestBody requestBody = create(file, contentType, callback);
        return MultipartBody.Part.createFormData("file", file.getName(), requestBody);
    }

    public static MultipartBody.Part createMultipartBodyPartString(String category) {
        return MultipartBody.Part.createFormData("category", category);
    }

    private ProgressRequestBody(File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            // Posting through the main looper means the listener always runs on the main thread,
            // whatever thread writeTo runs on.
            Handler handler = new Handler(Looper.getMainLooper());
            while ((read = in.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {

                // update progress on UI thread
                handler.post(new ProgressUpdater(uploaded, fileLength));
                // Each post carries the count from before this chunk: a 4096-byte file posts 0 and
                // 2048, so the listener sees 0% and 50%.
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // The stream is closed even when a read or a sink write throws.
            in.close();
        }
    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;

        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            if (mListener != null) {
                // The product is taken in long before the cast, so 2048 of 4096 gives 204800 /
                // 4096 = 50. An empty file reads -1 at once and posts nothing.
                mListener.onProgressUpdate((int) (100 * mUploaded / mTotal));
            }
        }
    }
}
