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
    final String key;
    final boolean raw;
    final Class modelClass;
    final HttpCallback callback;
    final boolean jsonOnly;
    final Context context;
    final HttpUtil outer;

    HttpResponseHandler(HttpUtil httputil, boolean flag, String string, boolean flag1, Class class1,  HttpCallback httpcallback, boolean flag2, Context ctx2){
        super();
        outer = httputil;
        encrypted = flag;
        key = string;
        raw = flag1;
        modelClass = class1;
        callback = httpcallback;
        jsonOnly = flag2;
        context = ctx2;
    }

    @Override
    public void onSuccess(int statusCode, Header aheader[], String responseString) {
        if(!CertUtils.isEmptyString(responseString))
        {
            String decodedStr;
            decodedStr = responseString;
            Logger.log("HttpUtil", (new StringBuilder()).append("received data->").append(responseString).toString());
            try
            {
                if(encrypted)
                {
                    responseString = outer.decryptData(key, responseString);
                    decodedStr=responseString;
                    Logger.log("HttpUtil", (new StringBuilder()).append("decodedStr->").append(responseString).toString());
                }
            }
            catch(Exception exception)
            {
                Logger.log("HttpUtil", "decode failed");
            }
            try
            {
                if(raw)
                {
                    Object model = JsonParser.parse(decodedStr, modelClass);
                    callback.onModel(model);
                }
                else
                {
                    JSONObject json = new JSONObject(decodedStr);
                    String str = json.optString("respCode");
                    String str1 = json.optString("status");
                    if(!"0".equals(str) && !"00".equals(str) || !"0".equals(str1) && !"00".equals(str1))
                    {
                        decodedStr = json.optString("respMsg");
                        responseString = decodedStr;
                        if(CertUtils.isEmptyString(decodedStr))
                            responseString = "\u672A\u77E5\u9519\u8BEF";
                        CertUtils.showSingleButtonDialog(context, responseString, new ServerRespClickListener(this, str, json), false, null);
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
            catch(JSONException | JsonParseException jsonexception)
            {
                jsonexception.printStackTrace();
                onServerError(statusCode, aheader, jsonexception, null);
            }
        } else
        {
            Logger.log("HttpUtil", "obj is null or empty!");
            onServerError(statusCode, aheader, null, null);
        }
}

    @Override
    public void onFailure(int statusCode, Header aheader[], String responseString, Throwable throwable) {
        Logger.log("HttpUtil", (new StringBuilder()).append("failed code->").append(statusCode).toString());
        Logger.log("HttpUtil", (new StringBuilder()).append("responseString->").append(responseString).toString());
        CertUtils.showSingleButtonDialog(context, "\u670D\u52A1\u5668\u7E41\u5FD9\uFF0C\u8BF7\u7A0D\u540E\u91CD\u8BD5", new ServerMessageClickListener(this,statusCode,responseString), false, null);
}


    @Override
    public void onServerError(int statusCode, Header aheader[], Throwable throwable, JSONObject jsonobject) {
        Logger.log("HttpUtil", (new StringBuilder()).append("ERR_SERVER_ERROR failed code->").append(statusCode).toString());
        if(context == null)
        {
            return ;
        } else
        {
            String l = ResourceHelper.getString(context, "vp_connect_error");
            CertUtils.showSingleButtonDialog(context, l, new ResponseConnectErrorClickListener(this), false, null);
            return ;
        }
    }

    @Override
    public void onTimeout() {
        if(context == null)
        {
            return ;
        } else
        {
            String l = ResourceHelper.getString(context, "vp_connect_timeout");
            CertUtils.showSingleButtonDialog(context, l, new ResponseConnectTimeoutClickListener(this), false, null);
            return ;
        }
    }
}
