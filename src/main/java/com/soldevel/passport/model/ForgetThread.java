/*
 * Sends a forget request on its own thread and discards the response. It signs the app id and key
 * with the current time in seconds and builds a form body with device identifiers. It lets the
 * passport adjust the body through setPost, then posts it to /api/forget on the configured host.
 */
package com.soldevel.passport.model;

import android.app.Activity;

import java.util.Locale;

class ForgetThread extends Thread {
	private final String m_appKey;
	private final String m_appid;
	private final String m_fuid;
	private final Activity ctx;
	private final int ver;
	final CometPassport passport;

	ForgetThread(CometPassport passport, String m_appid, String m_appKey,
			int ver, String m_fuid, Activity ctx) {
		this.passport = passport;
		this.m_appid = m_appid;
		this.m_appKey = m_appKey;
		this.ver = ver;
		this.m_fuid = m_fuid;
		this.ctx = ctx;
	}

	@Override
	public void run() {
		long timestamp = System.currentTimeMillis() / 1000L;
		String sig = CometPassport.computeSign(timestamp, this.m_appid,
				this.m_appKey);
		String dev_id = DeviceHelper.getDeviceID();
		// The IMEI and MAC are read through CometOptions.appActivity, not ctx. Only those two
		// values are urlencoded, while fuid and device_id go in as they are.
		String post = String.format(Locale.CHINESE,
				"appid=%s&ver=%s&sig=%s&time=%d&fuid=%s&device_id=%s&imei=%s&mac=%s",
				this.m_appid, this.ver, sig, timestamp, this.m_fuid, dev_id,
				CometPassport.urlencode(CometPassport.getIMEI(CometOptions.appActivity)),
				CometPassport.urlencode(CometPassport.getLocalMacAddress(CometOptions.appActivity)));
		post = passport.setPost(post, ctx);
		String url = String.format(Locale.CHINESE, "http://%s/api/forget",
				CometOptions.getHost());
		HttpHelper.post(url, post);
	}
}
