/*
 * Fetches the service list on its own thread and opens PassportActivity to show it. It reads the
 * app id, uid and user name from the model. It queries /api/list on the reply host with s=1 and an
 * empty POST body. It then starts the activity with type services and the raw JSON string, under
 * request code 1.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

class ServiceListThread extends Thread {
	private final Activity ctx;
	final CometPassport passport;

	ServiceListThread(CometPassport passport, Activity ctx) {
		this.passport = passport;
		this.ctx = ctx;
	}

	@Override
	public void run() {

		String m_appid = PassportHelper.model(ctx).m_appid;
		String m_uid = PassportHelper.model(ctx).m_uid;
		String m_uname = PassportHelper.model(ctx).m_uname;
		String url = String.format(Locale.CHINESE,
				"http://%s/api/list?appid=%s&s=%s&uid=%s&uname=%s",
				CometOptions.getReplyHost(), m_appid, "1", m_uid,
				CometPassport.urlencode(m_uname));
		Log.d("serviceCenter", "sdk :" + url + "?");
		JSONObject json = HttpHelper.post(url, "");
		Log.d("serviceCenter", "sdk :" + json.toString());
		Intent intent = new Intent(ctx, PassportActivity.class);
		intent.putExtra("type", "services");
		intent.putExtra("result", json.toString());
		Log.d("type", "services");
		intent.setClass(ctx, PassportActivity.class);
		ctx.startActivityForResult(intent, 1);
	}
}
