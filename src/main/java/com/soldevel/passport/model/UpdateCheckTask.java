/*
 * Background thread that posts a signed request to the host's /api/update. On ret 0 it stores
 * code, url and message on PassportHelper before posting UpdateCheckRunnable to the UI thread.
 */
package com.soldevel.passport.model;

import android.app.Activity;

import org.json.JSONObject;

// 检查这个应用有没有新版本
class UpdateCheckTask extends Thread {
	private final Activity ctx;

	UpdateCheckTask(Activity ctx) {
		this.ctx = ctx;
	}

	@Override
	public void run() {
		CometPassport passport = CometPassport.model();
		JSONObject json = HttpHelper.post("http://" + CometOptions.getHost() + "/api/update",
				passport.setPost(passport.signedPost(ctx), ctx));
		// A missing ret counts as 1, so nothing is stored or shown.
		if (json.optInt("ret", 1) == 0) {
			PassportHelper helper = PassportHelper.model(ctx);
			helper.m_update_code = json.optInt("code");
			helper.m_update_url = json.optString("url");
			helper.m_update_msg = json.optString("msg");
			passport.runOnUiThread(new UpdateCheckRunnable(this, ctx));
		}
	}
}
