/*
 * Handles the tap on HttpResponseHandler's server-rejection dialog, reporting the stored respCode
 * and the reply's own respMsg to callback.onFailure.
 */
package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;

import org.json.JSONObject;

class ServerRespClickListener implements View.OnClickListener {
    final String code ;
    final JSONObject json;
    final HttpResponseHandler owner; 

    ServerRespClickListener(HttpResponseHandler owner, String code, JSONObject json){
        this.owner = owner;
        this.code = code;
        this.json = json;
    }

    @Override
    public void onClick(View view) {
        BaseModel basemodel = new BaseModel();
        basemodel.setRespCode(String.valueOf(code));
        // Read again from the JSON, so a blank respMsg stays blank here even when the dialog
        // showed the fallback text.
        basemodel.setRespMsg(json.optString("respMsg"));
        owner.callback.onFailure(basemodel);
    }
}
