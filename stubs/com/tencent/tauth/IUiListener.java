/*
 * Stand-in for the Tencent QQ SDK's sign-in listener (com.tencent.tauth.IUiListener).
 * The stand-in Tencent calls onComplete with a JSONObject, or onCancel, or onError.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
