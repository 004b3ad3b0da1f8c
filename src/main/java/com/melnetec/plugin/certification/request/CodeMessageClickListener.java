package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

class CodeMessageClickListener implements View.OnClickListener {
    final int code;
    final String note;
    final PostResultHandler owner;

    CodeMessageClickListener(PostResultHandler postresulthandler, int key, String value){
        owner = postresulthandler;
        code = key;
        note = value;
    }

    @Override
    public void onClick(View view) {
        BaseModel basemodel;
        basemodel = new BaseModel();
        basemodel.setRespCode((new StringBuilder()).append(code).append("").toString());
        basemodel.setRespMsg(note);
        owner.callback.onFailure(basemodel);
    }
}
