/*
 * Handles the button tap on a dialog raised for a PostResultHandler. It packs the stored integer
 * code, as a decimal string, together with the note into a BaseModel and hands that model to the
 * owner's callback.onFailure.
 */
package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

class CodeMessageClickListener implements View.OnClickListener {
    final int code;
    final String note;
    final PostResultHandler owner;

    CodeMessageClickListener(PostResultHandler owner, int code, String note){
        this.owner = owner;
        this.code = code;
        this.note = note;
    }

    @Override
    public void onClick(View view) {
        BaseModel basemodel = new BaseModel();
        basemodel.setRespCode(String.valueOf(code));
        basemodel.setRespMsg(note);
        owner.callback.onFailure(basemodel);
    }
}
