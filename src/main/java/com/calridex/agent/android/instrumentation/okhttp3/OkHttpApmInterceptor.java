/*
 * Requires every call's event listener to be an OkHttpEventListener, marks the start time, and
 * proceeds with the request. Unless the declared Content-Length exceeds MIN_SKIP_VALUE, it
 * rebuilds the response around a CountingResponseBody, which reads the whole body into memory at
 * once, and then reports that rebuilt response to the listener. The app still reads the full body
 * from the buffered copy.
 */
package com.calridex.agent.android.instrumentation.okhttp3;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealInterceptorChain;

import okio.Buffer;
import okio.BufferedSource;

public class OkHttpApmInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // The cast needs the chain to be a RealInterceptorChain; any other Chain implementation
        // throws ClassCastException here.
        EventListener eventListener = ((RealInterceptorChain) chain).eventListener();
        // instanceof is false for null, so a null listener also fails here with this message.
        if (!(eventListener instanceof OkHttpEventListener)) {
            throw new IllegalArgumentException("EventListener must be OkHttpEventListener or subclass of OkHttpEventListener!");
        } else if (eventListener != null) {
            OkHttpEventListener okHttpEventListener = (OkHttpEventListener) eventListener;
            okHttpEventListener.setStartTime();
            Response proceed = chain.proceed(request);
            String header = proceed.headers().get("Content-Length");
            boolean skip = false;
            // A missing header leaves skip false, and so does a non-numeric one such as "abc",
            // whose NumberFormatException is caught. In both cases the body is buffered.
            if (!TextUtils.isEmpty(header)) {
                try {
                    skip = Long.valueOf(header).longValue() > OkHttpEventListener.MIN_SKIP_VALUE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Large bodies are passed through without being buffered
            if (skip) {
                return proceed;
            }
            // Building the wrapper reads the entire body immediately, before the response is
            // returned to the app.
            Response build = proceed.newBuilder().body(new CountingResponseBody(request, proceed, proceed.body(), okHttpEventListener)).build();
            okHttpEventListener.onInterceptorResponseReturn(build);
            try {
                // The length comes from the wrapper: the declared value, or the count of buffered
                // bytes when the length was unknown.
                okHttpEventListener.apmResponseEnd(request, build, build.body().contentLength());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return build;
        } else {
            throw new IllegalArgumentException("EventListener must not be null!");
        }
    }

    /**
     * Stands in for the real body with a fully buffered copy, and passes content type and close
     * through to the wrapped body.
     */
    public static class CountingResponseBody extends ResponseBody {
        private final long contentLength;
        private ResponseBody impl;
        private final BufferedSource source;

        public CountingResponseBody(Request request, Response response, ResponseBody responseBody, OkHttpEventListener okHttpEventListener) {
            this.impl = responseBody;
            BufferedSource bodySource = this.impl.source();
            Buffer buffer = new Buffer();
            okHttpEventListener.byteRead(0);
            try {
                // On failure the original source is kept, with the bytes already read put back at
                // its head, and the failure is reported to the listener.
                bodySource.readAll(buffer);
                bodySource = buffer;
            } catch (Exception e) {
                // Buffer.write moves bytes rather than copying them. So the source's leftover
                // bytes are appended to the local buffer first, and then everything is moved back,
                // in order, into the now-empty source buffer.
                buffer.write(bodySource.buffer(), bodySource.buffer().size());
                bodySource.buffer().write(buffer, buffer.size());
                okHttpEventListener.apmResponseFailed(request, response, e);
                e.printStackTrace();
            }
            this.source = bodySource;
            // Example: a chunked reply reports -1, and if 2048 bytes were buffered the length
            // becomes 2048.
            this.contentLength = this.impl.contentLength() >= 0 ? this.impl.contentLength() : this.source.buffer().size();
        }

        @Override
        public void close() {
            this.impl.close();
        }

        @Override
        public long contentLength() {
            return this.contentLength;
        }

        @Override
        public MediaType contentType() {
            return this.impl.contentType();
        }

        @Override
        public BufferedSource source() {
            return this.source;
        }
    }
}
