/*
 * Background thread that signs the player's ids with the current Unix time and posts them to the
 * reply host's /api/reply. It passes the JSON answer, together with the values it signed, to
 * ReplyLaunchRunnable on the UI thread.
 */
package com.soldevel.passport.model;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

// 向客服中心查询有没有新的回复
class ReplyTask extends Thread {
	private final CometPassport passport;
	private final Context ctx;

	ReplyTask(CometPassport passport, Context ctx) {
		this.passport = passport;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		PassportHelper helper = PassportHelper.model(ctx);
		// Seconds, not milliseconds: 5500 ms gives 5. The same value goes into both the signature
		// and the time field.
		long timestamp = System.currentTimeMillis() / 1000L;
		String sig = CometUtility.getBugReportSig(ctx, helper.m_serverId, helper.m_uname, timestamp,
				helper.m_appid, helper.m_serverId, helper.m_uid);
		String post = String.format(Locale.CHINESE, "appid=%s&s=%s&uid=%s&uname=%s&sig=%s&time=%d",
				helper.m_appid, helper.m_serverId, helper.m_uid, CometPassport.urlencode(helper.m_uname), sig,
				timestamp);
		JSONObject json = HttpHelper.post(String.format(Locale.CHINESE, "http://%s/api/reply",
				CometOptions.getReplyHost()), post);
		passport.runOnUiThread(new ReplyLaunchRunnable(this, json, ctx, helper.m_serverId, helper.m_uid,
				helper.m_uname, helper.m_uname, sig, timestamp));
	}
}
