/*
 * Stand-in for the Tencent QQ SDK's sign-in service (com.tencent.tauth.Tencent).
 * No QQ client or server is involved. login() completes only for the account that a test's own
 * call has set with setAccount(openid): the listener gets onComplete with a JSONObject holding
 * "openid", a fresh "access_token" and "expires_in", and the instance's session becomes valid
 * until logout(). With no account set, login() reports onCancel(), as if the user backed out.
 * Listeners are answered at once, on the calling thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final String TAG = "Tencent";
	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 60 * 60;
	private static String sAccount;

	private final String mAppId;
	private boolean mSessionValid;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/** Sets the QQ account (openid) that the next sign-ins complete for; null clears it. */
	public static void setAccount(String openid) {
		sAccount = openid;
	}

	public static Tencent createInstance(String appId, Context ctx) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return mSessionValid;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String openid = sAccount;
		if (openid == null) {
			Log.d(TAG, "login(" + mAppId + ", " + scope + "): no account, cancelled");
			listener.onCancel();
			return 0;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("openid", openid);
			json.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			json.put("expires_in", EXPIRES_IN_SECONDS);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return 0;
		}
		mSessionValid = true;
		Log.d(TAG, "login(" + mAppId + ", " + scope + "): signed in " + openid);
		listener.onComplete(json);
		return 0;
	}

	public void logout(Context ctx) {
		mSessionValid = false;
	}
}
