/*
 * Receives a request's outcome: a parsed model, checked JSON (ignored unless onJson is
 * overridden), or a failure model.
 */
package com.melnetec.plugin.certification.request;

import com.melnetec.plugin.certification.model.BaseModel;

import org.json.JSONObject;

public abstract class HttpCallback {

	public abstract <T> void onModel(T object);
	 
	public void onJson(JSONObject obj) {};

	public abstract void onFailure(BaseModel model);

}
