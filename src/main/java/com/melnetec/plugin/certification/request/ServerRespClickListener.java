package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

import org.json.JSONObject;

class ServerRespClickListener implements View.OnClickListener {
    final String code ;
    final JSONObject subJson ;
    final HttpResponseHandler owner; 

    ServerRespClickListener(HttpResponseHandler httpresponsehandler, String code1, JSONObject subJson1){
        owner = httpresponsehandler;
        code=code1;
        subJson = subJson1;
    }

    @Override
    public void onClick(View view) {
        BaseModel basemodel;
        basemodel = new BaseModel();
        basemodel.setRespCode((new StringBuilder()).append(code).append("").toString());
        basemodel.setRespMsg(subJson.optString("respMsg"));
        owner.callback.onFailure(basemodel);
    }
}
