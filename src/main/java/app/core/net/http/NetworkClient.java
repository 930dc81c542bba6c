/*
 * Runs each request on a pooled background thread: get builds the query URL and reads a 200 body
 * as UTF-8 text, parse turns that text into the callback's bean type, and the outcome is posted to
 * the main thread. Fetch or parse failures reach onError with false; an exception thrown by
 * onSuccess itself reaches onError with true.
 */
package app.core.net.http;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.sina.simplehttp.http.annotation.HttpResponse;
import com.sina.simplehttp.http.common.DefaultResponseParser;
import com.sina.simplehttp.http.common.HttpCallback;
import com.sina.simplehttp.http.common.HttpMethod;
import com.sina.simplehttp.http.common.params.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.thread.MessageChannelThreadFactory;

/**
 * Sends a request off the main thread: the params go into the query of a GET. A 200 body is read
 * into the bean type the callback names, with the parser the bean's @HttpResponse names; the
 * answer comes back on the main thread.
 */
public class NetworkClient {

    private final ExecutorService executor = Executors.newCachedThreadPool(new MessageChannelThreadFactory("NetworkClient"));
    /**
     * Posting through this handler puts both callbacks on the main thread, whatever pool thread
     * finished the work.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void request(final HttpMethod method, final RequestParams params, final HttpCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = parse(callback, get(params));
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e, false);
                        }
                    });
                    // Returns so that onSuccess is never posted after an error.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onSuccess(result);
                        } catch (Exception e) {
                            callback.onError(e, true);
                        }
                    }
                });
            }
        });
    }

    private static String get(RequestParams params) throws Exception {
        // The base URI's own query is kept, and each param is encoded and appended after it.
        Uri.Builder uri = Uri.parse(params.getUri()).buildUpon();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            uri.appendQueryParameter(e.getKey(), e.getValue());
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
        // Timeouts are in milliseconds; hitting one throws, and the exception reaches onError.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            // Any code but 200, even another 2xx, becomes an IOException naming the code and the
            // base URI.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code + " " + params.getUri());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including when the status check throws.
            conn.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(HttpCallback<T> callback, String body) throws Exception {
        // The callback's class must implement HttpCallback directly, as its first interface, with
        // a concrete class as the argument, as an anonymous new HttpCallback<UserBean>() does.
        // Otherwise the index or a cast fails and onError gets false.
        Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        Class<T> bean = (Class<T>) type;
        HttpResponse annotation = bean.getAnnotation(HttpResponse.class);
        // A named parser must extend DefaultResponseParser and have a no-argument constructor,
        // since newInstance builds a fresh one for every call.
        Class<?> parser = annotation != null ? annotation.parser() : DefaultResponseParser.class;
        return ((DefaultResponseParser) parser.newInstance()).parse(bean, body);
    }
}
