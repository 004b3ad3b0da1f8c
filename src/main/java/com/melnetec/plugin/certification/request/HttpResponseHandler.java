/*
 * Turns the asynchronous reply to a request sent by HttpUtil.postWithoutFingerprint into
 * HttpCallback calls. When encrypted is set, a successful reply is first decrypted with the
 * request's key seed. In raw mode it is then parsed straight into modelClass; otherwise respCode
 * and status are checked before the reply is delivered as JSON or as a parsed model. Server
 * rejections, empty or unparseable bodies, HTTP failures and timeouts each show a single-button
 * dialog. That dialog's click listener builds the BaseModel and calls callback.onFailure, so a
 * failure reaches the caller only after the user taps the button.
 */
package com.melnetec.plugin.certification.request;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.melnetec.plugin.certification.http.AsyncResponseHandler;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.JsonParser;
import com.melnetec.plugin.certification.utils.Logger;
import com.melnetec.plugin.certification.utils.ResourceHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class HttpResponseHandler extends AsyncResponseHandler{
    final boolean encrypted;
    /**
     * Hex key seed that encrypted the request body, passed back to HttpUtil.decryptData to read
     * the reply.
     */
    final String key;
    final boolean raw;
    final Class modelClass;
    final HttpCallback callback;
    final boolean jsonOnly;
    final Context context;
    final HttpUtil outer;

    HttpResponseHandler(HttpUtil httpUtil, boolean encrypted, String key, boolean raw, Class modelClass, HttpCallback callback, boolean jsonOnly, Context context){
        this.outer = httpUtil;
        this.encrypted = encrypted;
        this.key = key;
        this.raw = raw;
        this.modelClass = modelClass;
        this.callback = callback;
        this.jsonOnly = jsonOnly;
        this.context = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // An empty body skips parsing and goes to onServerError, which shows the connection-error
        // dialog.
        if(!CertUtils.isEmptyString(responseString))
        {
            String decodedStr = responseString;
            Logger.log("HttpUtil", "received data->" + responseString);
            try
            {
                if(encrypted)
                {
                    decodedStr = outer.decryptData(key, responseString);
                    Logger.log("HttpUtil", "decodedStr->" + decodedStr);
                }
            }
            catch(Exception exception)
            {
                // A failed decryption is only logged: decodedStr keeps the undecrypted body and
                // the parsing below runs on it, so a resulting JSON error routes to onServerError.
                Logger.log("HttpUtil", "decode failed");
            }
            try
            {
                // Raw mode maps the body straight into modelClass with no respCode or status
                // check, and jsonOnly is ignored.
                if(raw)
                {
                    Object model = JsonParser.parse(decodedStr, modelClass);
                    callback.onModel(model);
                }
                else
                {
                    JSONObject json = new JSONObject(decodedStr);
                    String respCode = json.optString("respCode");
                    String status = json.optString("status");
                    // Passes only when respCode and status are both "0" or "00". optString yields
                    // "" for a missing key, so a reply lacking either field is treated as
                    // rejected. For example, respCode "00" with status "0" passes, while respCode
                    // "0" with status "1" shows the dialog.
                    if(!"0".equals(respCode) && !"00".equals(respCode) || !"0".equals(status) && !"00".equals(status))
                    {
                        String respMsg = json.optString("respMsg");
                        // A blank respMsg is replaced by a fixed fallback text for the dialog
                        // only; ServerRespClickListener still reports the respMsg read from the
                        // JSON.
                        if(CertUtils.isEmptyString(respMsg))
                            respMsg = "\u672A\u77E5\u9519\u8BEF";
                        CertUtils.showSingleButtonDialog(context, respMsg, new ServerRespClickListener(this, respCode, json), false, null);
                    } else
                    if(jsonOnly)
                        callback.onJson(json);
                    else
                    {
                        Object model = JsonParser.parse(decodedStr, modelClass);
                        callback.onModel(model);
                    }
                }
            }
            catch(JSONException | JsonParseException e)
            {
                e.printStackTrace();
                // Malformed JSON and model-mapping failures both surface as the generic
                // connection-error dialog.
                onServerError(statusCode, headers, e, null);
            }
        } else
        {
            Logger.log("HttpUtil", "obj is null or empty!");
            onServerError(statusCode, headers, null, null);
        }
}

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Logger.log("HttpUtil", "failed code->" + statusCode);
        Logger.log("HttpUtil", "responseString->" + responseString);
        // The dialog shows a fixed text, while ServerMessageClickListener later passes the HTTP
        // status code and the raw body to callback.onFailure.
        CertUtils.showSingleButtonDialog(context, "\u670D\u52A1\u5668\u7E41\u5FD9\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5", new ServerMessageClickListener(this,statusCode,responseString), false, null);
}


    @Override
    public void onServerError(int statusCode, Header[] headers, Throwable throwable, JSONObject json) {
        Logger.log("HttpUtil", "ERR_SERVER_ERROR failed code->" + statusCode);
        // Without a context no dialog can be shown, so the method returns and the callback is
        // never told of the error.
        if(context == null)
        {
            return;
        }
        String message = ResourceHelper.getString(context, "vp_connect_error");
        CertUtils.showSingleButtonDialog(context, message, new ResponseConnectErrorClickListener(this), false, null);
    }

    @Override
    public void onTimeout() {
        // As in onServerError, a null context ends handling with no dialog and no callback.
        if(context == null)
        {
            return;
        }
        String message = ResourceHelper.getString(context, "vp_connect_timeout");
        CertUtils.showSingleButtonDialog(context, message, new ResponseConnectTimeoutClickListener(this), false, null);
    }
}
