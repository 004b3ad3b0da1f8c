/*
 * Handles the tap on the dialog HttpResponseHandler shows for a failed HTTP request. The
 * callback's BaseModel carries the HTTP status code as text and the raw response body as its
 * message, not the dialog's fixed text.
 */
package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

class ServerMessageClickListener implements View.OnClickListener {
    final int code;
    final String message;
    final HttpResponseHandler owner;

    ServerMessageClickListener(HttpResponseHandler owner, int code, String message){
        this.owner = owner;
        this.code = code;
        this.message = message;
    }
    @Override
    public void onClick(View view) {
        BaseModel basemodel = new BaseModel();
        basemodel.setRespCode(String.valueOf(code));
        basemodel.setRespMsg(message);
        owner.callback.onFailure(basemodel);
    }
}
