package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

class ServerMessageClickListener implements View.OnClickListener {
    final int code;
    final String message;
    final HttpResponseHandler owner;

    ServerMessageClickListener(HttpResponseHandler httpresponsehandler, int key, String msg){
        owner = httpresponsehandler;
        code = key;
        message = msg;
    }
    @Override
    public void onClick(View view) {
        BaseModel basemodel;
        basemodel = new BaseModel();
        basemodel.setRespCode((new StringBuilder()).append(code).append("").toString());
        basemodel.setRespMsg(message);
        owner.callback.onFailure(basemodel);
    }
}
