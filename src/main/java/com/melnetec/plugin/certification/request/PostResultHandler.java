/*
 * Forwards the encryption, parsing and callback arguments to HttpResponseHandler and adds no
 * behaviour of its own.
 */
package com.melnetec.plugin.certification.request;

import android.content.Context;

/**
 * Answers of HttpUtil.postWithFingerprint: handled as HttpResponseHandler handles them.
 */
class PostResultHandler extends HttpResponseHandler {

    PostResultHandler(HttpUtil httputil, long sentTime, boolean encrypted, String key, boolean raw, Class modelClass,
                      HttpCallback callback, boolean jsonOnly, Context ctx) {
        super(httputil, encrypted, key, raw, modelClass, callback, jsonOnly, ctx);
    }
}
