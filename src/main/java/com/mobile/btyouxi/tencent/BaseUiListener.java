/*
 * Subclasses override the empty doComplete, onError and onCancel; onComplete passes a non-empty
 * JSONObject to doComplete and turns anything else, null or {} included, into onError with code
 * -1.
 */
package com.mobile.btyouxi.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ回调：成功的结果是JSON时交给doComplete，空结果当作失败
 */
public class BaseUiListener implements IUiListener {

	@Override
	public void onComplete(Object response) {
		if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
			doComplete((JSONObject) response);
		} else {
			onError(new UiError(-1, "empty response", null));
		}
	}

	protected void doComplete(JSONObject values) {
	}

	@Override
	public void onError(UiError uiError) {
	}

	@Override
	public void onCancel() {
	}
}
