/*
 * Forwards each request with its own headers, replaces any body with a gzip-compressing wrapper,
 * and logs the URL with the headers plus the elapsed time. The wrapper compresses lazily: nothing
 * is compressed until OkHttp calls writeTo while sending.
 */
package com.norvirex.heroeseleven.api;

import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Unlike RequestHeaderInterceptor, adds no app headers and gzips the request body, if any.
 */
public class RequestHeaderInterceptorExternal implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Headers originalRequestHeaders = originalRequest.headers();

        Request.Builder requestBuilder = originalRequest.newBuilder();
        if (originalRequestHeaders.size() > 0) {
            for (String key : originalRequestHeaders.names()) {
                // get() returns only the last value of a name and header() replaces, so a header
                // sent several times leaves just one value.
                requestBuilder.header(key, originalRequestHeaders.get(key));
            }
        }
        // A body is replaced with a gzipped wrapper; a request without one (GET) keeps none.
        if (originalRequest.body() != null) {
            // method() keeps the original verb and swaps in the wrapper as the new body.
            requestBuilder.method(originalRequest.method(), this.gzip(originalRequest.body()));
        }

        Request request = requestBuilder.build();

        long t1 = System.nanoTime();
        Logger.d("Request External %s%n%s", request.url(), request.headers());

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        Logger.d("Response External %s in %.1fms%n", response.request().url(), (t2 - t1) / 1e6d);

        return response;
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            // Returning -1 tells OkHttp the length is unknown, so the body is sent without a fixed
            // Content-Length.
            @Override
            public long contentLength() {
                // We don't know the compressed length in advance!
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing finishes the gzip stream and writes its trailer; without it the buffered
                // compressed bytes and the trailer would not reach the sink.
                gzipSink.close();
            }
        };
    }
}
