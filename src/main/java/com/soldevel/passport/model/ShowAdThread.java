/*
 * Requests ad settings on its own thread and hands the reply to ShowAdResultRunnable on the UI
 * thread. It signs the app id and key with the current time in seconds. It builds a form with
 * version, fuid, device id, IMEI, MAC and the model's server id, and lets the passport adjust it
 * via setPost. It then posts the form to /api/showad.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

class ShowAdThread extends Thread {
	private final String m_appKey;
	private final String m_appid;
	private final String m_fuid;
	private final Activity ctx;
	final CometPassport passport;
	ShowAdThread(CometPassport passport, String m_appid, String m_appKey, String m_fuid,
			Activity ctx) {
		this.passport = passport;
		this.m_appid = m_appid;
		this.m_appKey = m_appKey;
		this.m_fuid = m_fuid;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		// The same seconds value feeds both computeSign and the time field, so both must come from
		// this one read.
		long timestamp = System.currentTimeMillis() / 1000L;
		String sig = CometPassport.computeSign(timestamp, this.m_appid,
				this.m_appKey);
		String dev_id = DeviceHelper.getDeviceID();
		String post = String.format(Locale.CHINESE,
				"appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s&svrid=%s",
				this.m_appid, CometOptions.version, sig, timestamp,
				CometPassport.urlencode(this.m_fuid),
				CometPassport.urlencode(dev_id),
				CometPassport.urlencode(CometPassport.getIMEI(ctx)),
				CometPassport.urlencode(CometPassport.getLocalMacAddress(ctx)),
				PassportHelper.model(ctx).m_serverId);
		post = passport.setPost(post, ctx);
		String url = String.format(Locale.CHINESE,
				"http://%s/api/showad",
				CometOptions.getHost());
		Log.d("api/showad", url + "?" + post);
		Log.d("DeviceId", dev_id);
		Log.d("lang", CometOptions.lang.toString());
		JSONObject json = HttpHelper.post(url, post);
		Log.d("api/showad", json.toString());
		this.passport.runOnUiThread(new ShowAdResultRunnable(ShowAdThread.this,
				json, ctx));
	}
}
