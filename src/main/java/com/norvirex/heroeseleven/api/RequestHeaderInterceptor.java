/*
 * Adds a fixed set of app and device headers to each outgoing request, then times the call and
 * logs it. The request is rebuilt from the original: the app headers are set first and every
 * original header is written back afterwards, so a header the caller already set keeps the
 * caller's value. The rebuilt request goes down the chain, and its response is returned as
 * received.
 */
package com.norvirex.heroeseleven.api;

import com.norvirex.heroeseleven.util.Utils;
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

public class RequestHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Headers originalRequestHeaders = originalRequest.headers();

        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;

        Request.Builder requestBuilder = originalRequest.newBuilder()
                .header("api-key", "YOUR_API_KEY")
                .header("user-agent", "1.4")
                .header("device-type", "android")
                .header("device-info", "Manufacturer:" + manufacturer + ", Model:" + model)
                .header("app-mode", "alpha")
                .header("app-version", "1.4")
                .header("app-version-code", "6")
                .header("android-version", Utils.getAndroidVersion())
                .header("app-name", Utils.getAppLastPackage());
        if (originalRequestHeaders.size() > 0) {
            for (String key : originalRequestHeaders.names()) {
                // header() replaces any value of the same name, so the caller's value overrides
                // the app header set above; get() returns only the last value of a name, so a
                // header sent several times leaves just that one.
                requestBuilder.header(key, originalRequestHeaders.get(key));
            }
        }

        Request request = requestBuilder.build();

        // Timing starts after the request is built and covers the whole rest of the chain,
        // including the network call.
        long t1 = System.nanoTime();
        // Headers carry the api key, so only the URL is logged
        Logger.d("Request %s%n", request.url());

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();
        // Nanoseconds divided by 1e6 give milliseconds, so 12,345,678 ns logs as 12.3ms.
        Logger.d("Response %s in %.1fms%n", response.request().url(), (t2 - t1) / 1e6d);

        return response;
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // We don't know the compressed length in advance!
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }
}
