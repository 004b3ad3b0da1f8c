package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

import org.json.JSONObject;

class RespCodeJsonClickListener implements View.OnClickListener {
    final String code;
    final JSONObject solved;
    final PostResultHandler owner;

    RespCodeJsonClickListener(PostResultHandler postresulthandler, String resp_code, JSONObject jsonobject){
        owner = postresulthandler;
        code = resp_code;
        solved = jsonobject;
    }

    @Override
    public void onClick(View view) {
        BaseModel basemodel;
        basemodel = new BaseModel();
        basemodel.setRespCode((new StringBuilder()).append(code).append("").toString());
        basemodel.setRespMsg(solved.optString("respMsg"));
        owner.callback.onFailure(basemodel);
    }
}
