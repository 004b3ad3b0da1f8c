/*
 * Handles the button tap on HttpResponseHandler's connection-error dialog by reporting a BaseModel
 * with code "-200" and the localized vp_connect_error text to callback.onFailure.
 */
package com.melnetec.plugin.certification.request;

import android.view.View;

import com.melnetec.plugin.certification.model.BaseModel;
import com.melnetec.plugin.certification.utils.ResourceHelper;

class ResponseConnectErrorClickListener implements View.OnClickListener {
    final HttpResponseHandler owner;

    ResponseConnectErrorClickListener(HttpResponseHandler owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        BaseModel basemodel = new BaseModel();
        basemodel.setRespCode("-200");
        // The message is looked up from the handler's context when the button is tapped.
        basemodel.setRespMsg(owner.context.getString(ResourceHelper.getStringId(owner.context, "vp_connect_error")));
        owner.callback.onFailure(basemodel);
    }
}
