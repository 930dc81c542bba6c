package com.yixia.upload.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The upload SDK's small HTTP client over HttpURLConnection, in the chained style of the clients
 * that call it: build a GET or POST, add headers and form fields or send a file part, then read
 * code(), body() and header(). The request runs on the first read. Errors come as the unchecked
 * HttpRequestException. With the setting blog.server (as for the app's own requests) the request
 * goes to that server as to an HTTP proxy, https as http.
 */
public class HttpRequest {

    /** Told the size of each buffer sent while a file is written to the request. */
    public interface OnReceiveProgress {
        void sendBuffSize(int size);
    }

    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final String method;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final StringBuilder form = new StringBuilder();
    private int connectTimeout;
    private int readTimeout;
    private HttpURLConnection connection;
    private int code = -1;
    private String body;

    public HttpRequest(CharSequence url, String method) {
        this.url = url.toString();
        this.method = method;
    }

    public static HttpRequest get(CharSequence url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(CharSequence url) {
        return new HttpRequest(url, "POST");
    }

    /** The url with the params appended as a query (URL-encoded when encode is set). */
    public static HttpRequest get(CharSequence url, Map<?, ?> params, boolean encode) {
        return get(append(url, params, encode));
    }

    public static HttpRequest post(CharSequence url, Map<?, ?> params, boolean encode) {
        return post(append(url, params, encode));
    }

    private static String append(CharSequence url, Map<?, ?> params, boolean encode) {
        StringBuilder result = new StringBuilder(url);
        if (params == null || params.isEmpty()) {
            return result.toString();
        }
        char separator = result.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            result.append(separator).append(entry.getKey()).append('=');
            String value = String.valueOf(entry.getValue());
            result.append(encode ? encode(value) : value);
            separator = '&';
        }
        return result.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public HttpRequest connectTimeout(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public HttpRequest readTimeout(int timeout) {
        readTimeout = timeout;
        return this;
    }

    public HttpRequest contentType(String contentType) {
        headers.put("Content-Type", contentType);
        return this;
    }

    public HttpRequest headers(Map<String, String> values) {
        headers.putAll(values);
        return this;
    }

    /** Adds a URL-encoded form field to the body. */
    public HttpRequest form(Object name, Object value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(String.valueOf(name))).append('=').append(encode(String.valueOf(value)));
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return this;
    }

    public HttpRequest form(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            form(entry.getKey(), entry.getValue());
        }
        return this;
    }

    private HttpURLConnection open() throws IOException {
        if (connection == null) {
            URL target = new URL(url);
            String server = System.getProperty("blog.server", "");
            if (server.length() > 0) {
                URL serverUrl = new URL(server);
                if ("https".equals(target.getProtocol())) {
                    target = new URL("http", target.getHost(), target.getPort() == 443 ? 80 : target.getPort(), target.getFile());
                }
                int port = serverUrl.getPort() == -1 ? serverUrl.getDefaultPort() : serverUrl.getPort();
                connection = (HttpURLConnection) target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(serverUrl.getHost(), port)));
            } else {
                connection = (HttpURLConnection) target.openConnection();
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * Writes length bytes of the file from offset (the rest of the file when length is negative)
     * as the request body, telling the listener the size of each buffer sent.
     */
    public HttpRequest send(File file, int offset, int length, OnReceiveProgress listener) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long remaining = length < 0 ? in.length() - offset : length;
            HttpURLConnection conn = open();
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(remaining);
            in.seek(offset);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            while (remaining > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                remaining -= read;
                if (listener != null) {
                    listener.sendBuffSize(read);
                }
            }
            out.close();
            return this;
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    private void run() {
        if (code != -1) {
            return;
        }
        try {
            HttpURLConnection conn = open();
            if (form.length() > 0) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
            }
            body = bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /** The connection, opened (not sent) if it wasn't yet. */
    public HttpURLConnection getConnection() {
        try {
            return open();
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public int code() {
        run();
        return code;
    }

    public String body() {
        run();
        return body;
    }

    public String header(String name) {
        run();
        return connection.getHeaderField(name);
    }
}
