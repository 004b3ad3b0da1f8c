/*
 * Sends each POST from a cached thread pool; execute turns the HTTP status or exception into a
 * Runnable that calls exactly one handler method, and that Runnable is posted to the main looper.
 * The requests list holds the futures still pending. An answer is delivered only if its future is
 * still in the list when the posted Runnable runs, so cancelAllRequests, which clears the list,
 * also drops answers that are already queued. One timeout value covers both connect and read.
 */
package com.melnetec.plugin.certification.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Form POSTs on a background thread; the answer reaches the handler on the main thread.
 */
public class AsyncHttpClient {

    private int timeout = 30 * 1000;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Future<?>> requests = new ArrayList<Future<?>>();

    public void post(Context context, final String url, final RequestParams params, final AsyncResponseHandler handler) {
        // A one-element array lets the task reach its own Future, which exists only after submit
        // returns. Holding the lock across submit and add means the main-thread remove cannot run
        // before the add.
        final Future<?>[] self = new Future<?>[1];
        synchronized (requests) {
            self[0] = executor.submit(new Runnable() {
                @Override
                public void run() {
                    final Runnable answer = execute(url, params, handler);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (requests) {
                                // remove returns false once cancelAllRequests has cleared the
                                // list, and the answer is then dropped.
                                if (!requests.remove(self[0])) {
                                    return;// cancelled
                                }
                            }
                            answer.run();
                        }
                    });
                }
            });
            requests.add(self[0]);
        }
    }

    /** Connect and read time-out, in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void cancelAllRequests(boolean mayInterruptIfRunning) {
        synchronized (requests) {
            for (Future<?> request : requests) {
                request.cancel(mayInterruptIfRunning);
            }
            // Clearing the list is what suppresses answers already posted to the main thread, even
            // when cancel cannot stop a running task.
            requests.clear();
        }
    }

    private Runnable execute(String url, RequestParams params, final AsyncResponseHandler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.toFormBody().getBytes("UTF-8"));
            out.close();
            final int status = conn.getResponseCode();
            final Header[] headers = headers(conn);
            // For a status of 400 or more the error stream is read, and it can be null, which
            // leaves the body null.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            final String body = in == null ? null : read(in);
            // 2xx goes to onSuccess. 500 or more goes to onServerError. Anything else (1xx, 3xx,
            // 4xx) goes to onFailure with the body. For example, 404 gives onFailure(404, headers,
            // body, null), and 503 gives onServerError(503, headers, null, json).
            if (status >= 200 && status < 300) {
                return new Runnable() {
                    public void run() {
                        handler.onSuccess(status, headers, body);
                    }
                };
            }
            if (status >= 500) {
                JSONObject json = null;
                try {
                    // A body that is missing or is not a JSON object leaves error null.
                    json = new JSONObject(body);
                } catch (Exception notJson) {
                }
                final JSONObject error = json;
                return new Runnable() {
                    public void run() {
                        handler.onServerError(status, headers, null, error);
                    }
                };
            }
            return new Runnable() {
                public void run() {
                    handler.onFailure(status, headers, body, null);
                }
            };
        } catch (SocketTimeoutException e) {
            // Caught before the general branch because SocketTimeoutException is an IOException;
            // this covers both connect and read time-outs.
            return new Runnable() {
                public void run() {
                    handler.onTimeout();
                }
            };
        } catch (final Exception e) {
            // Any other failure, including a bad URL or a refused connection, reports status 0
            // with null headers and body.
            return new Runnable() {
                public void run() {
                    handler.onFailure(0, null, null, e);
                }
            };
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The null key holds HttpURLConnection's status line and is skipped; each value of a
     * multi-valued header becomes its own Header.
     */
    private static Header[] headers(HttpURLConnection conn) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    list.add(new BasicHeader(field.getKey(), value));
                }
            }
        }
        return list.toArray(new Header[0]);
    }

    /**
     * Reads in 4 KB chunks until end of stream, closes the stream, and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
