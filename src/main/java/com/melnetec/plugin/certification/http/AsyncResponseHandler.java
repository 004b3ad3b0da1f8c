package com.melnetec.plugin.certification.http;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Answers of an AsyncHttpClient request, delivered on the main thread.
 */
public abstract class AsyncResponseHandler {

    /** 2xx answer with its body. */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    /** Any other status, or an I/O error (statusCode 0). */
    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    /** 5xx answer; the body as JSON when it is JSON, else null. */
    public abstract void onServerError(int statusCode, Header[] headers, Throwable throwable, JSONObject json);

    /** Connect or read time-out. */
    public abstract void onTimeout();
}
