/*
 * Opens FBFeedActivity from a reply JSON result that has a tip. It reads tip and url and picks the
 * page to load. For tr_TR and dny it wraps the reply's url through txwyWebAdUrl; for any other
 * language it builds a signed service-center URL from the server id, uid, names, signature and
 * time. The activity also gets the tip and type Reply.
 */
package com.soldevel.passport.model;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class ReplyLaunchRunnable implements Runnable {
	private final String nickname;
	private final String m_uid;
	private final Context ctx;
	private final String svrId;
	private final String uname;
	private final String sig;
	private final long timestamp;
	private final JSONObject json;

	ReplyLaunchRunnable(ReplyTask replyTask, JSONObject json, Context ctx,
			String svrId, String m_uid, String uname, String nickname,
			String sig, long timestamp) {
		this.json = json;
		this.ctx = ctx;
		this.svrId = svrId;
		this.m_uid = m_uid;
		this.uname = uname;
		this.nickname = nickname;
		this.sig = sig;
		this.timestamp = timestamp;
	}

	@Override
	public void run() {
		Intent intent;
		String tip;
		String url;
		// Without a tip key the reply is only logged. With a tip but no url, get throws
		// JSONException, which is printed, and no activity opens.
		if (!this.json.has("tip")) {
			Log.d("getReply error", this.json.toString());
		} else {
			try {
				tip = this.json.get("tip").toString();
				url = this.json.get("url").toString();
				intent = new Intent(this.ctx, FBFeedActivity.class);
				// A null language takes the service-center branch.
				if (CometOptions.lang == null
						|| (!CometOptions.lang.toString().equals("tr_TR") && !CometOptions.lang
								.toString().equals("dny"))) {
					String fbUrl = String
							.format(Locale.CHINESE,
									"http://%s/?appid=%s&s=%s&uid=%s&uname=%s&nickname=%s&sig=%s&time=%d",
									CometOptions.getServiceCenterHost(),
									"1000", this.svrId, this.m_uid,
									CometPassport.urlencode(this.uname), CometPassport
											.urlencode(this.nickname),
									CometPassport.urlencode(this.sig),
									this.timestamp);
					intent.putExtra("url", fbUrl);
				} else {
					intent.putExtra("url", CometPassport.model()
							.txwyWebAdUrl(this.ctx, url));
				}
				intent.putExtra("tip", tip);
				intent.putExtra("type", "Reply");
				// NEW_TASK lets startActivity work even when ctx is a plain Context and not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this.ctx, FBFeedActivity.class);
				this.ctx.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
