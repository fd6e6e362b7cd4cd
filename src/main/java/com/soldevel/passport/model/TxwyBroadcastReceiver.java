/*
 * Handles alarm and notification broadcasts whose "FLAG" extra picks an action: showing the ad
 * screen, fetching replies, opening a web ad, running an app check, or passing a notification tap
 * on to an activity. The alarm branches show their screen only while the app is in the foreground
 * and the screen is unlocked. Otherwise they re-arm themselves through
 * CometPassport.TxwyAlarmService, using a PendingIntent that targets this same receiver, so a
 * later firing tries again. Timing state such as ad_timestamp and the intervals lives in the
 * shared PassportHelper model, which every call reads.
 */
package com.soldevel.passport.model;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TxwyBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Looks up a resource id by name and type in the package of CometOptions.appActivity, so that
	 * activity must already be set when this is called.
	 */
	public int getIdentifier(String name, String type) {
		return CometOptions.appActivity.getApplicationContext().getResources()
				.getIdentifier(name, type, CometOptions.appActivity.getPackageName());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String flag = intent.getStringExtra("FLAG");
		//判断应用是否前后台
		Boolean isBackground = CometPassport.isApplicationBroughtToBackground(context);
		Boolean isLocked = CometPassport.isScreenLocked(context);
		// m_is_AdmobShow and m_reply_alert are read once up front; while they are set, the Ad and
		// Reply branches do not show another screen and re-arm instead.
		Boolean is_AdmobShow = PassportHelper.model(context).m_is_AdmobShow;
		Boolean reply_alert = PassportHelper.model(context).m_reply_alert;
		Log.e("flaaaaaaaaaaaag", flag);
		if (flag.equals("AdMob")) {
			Intent alarm_intent = new Intent();
			alarm_intent.putExtra("FLAG", "AdMob");
			alarm_intent.setClass(context, TxwyBroadcastReceiver.class);
			// Request code 0 gives the ad alarm its own PendingIntent. Reply, TxwyAd and CheckApp
			// use 2, 3 and 4, so cancelling one alarm leaves the others in place even though all
			// four target this receiver.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
					alarm_intent, 0);
			//多次弹框
			long timestamp = System.currentTimeMillis() / 1000;
			// Both values are in seconds. With ad_timestamp 1000, ad_interval 600 and a current
			// time of 1500, duration is 500 and nothing happens until the time reaches 1600.
			long duration = timestamp - PassportHelper.model(context).ad_timestamp;
			Log.e("timestamp", String.valueOf(timestamp));
			Log.e("ad_timestamp", String.valueOf(PassportHelper.model(context).ad_timestamp));
			Log.e("duration", String.valueOf(duration));
			if (duration >= PassportHelper.model(context).ad_interval) {
				// The timestamp moves forward before the lock and foreground check, so the
				// interval restarts even when the ad is deferred.
				PassportHelper.model(context).ad_timestamp = timestamp;
				//!挂在后台和锁屏
				if ( !isLocked & !isBackground & !is_AdmobShow ) {
					Log.e("Admob", "屏幕解锁,前台运行");
					// With adnum at zero, the repeating ad alarm is cancelled instead of the ad
					// screen being launched.
					if (PassportHelper.model(context).adnum == 0) {
						CometPassport.TxwyAlarmCancel(context, pendingIntent);
					} else {
						//程序在前台运行时，跳转到广告页
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The received intent is reused, so its FLAG extra travels to the ad
						// activity. NEW_TASK is required because a receiver's context has no
						// activity task to start into.
						intent.setClass(context, TxwyAdviewActivity.class);
						context.startActivity(intent);
					}
				} else {
					CometPassport.TxwyAlarmCancel(context, pendingIntent);
					// Cancelling before re-arming, with ad_delay as the first delay and
					// ad_interval as the repeat, keeps a single ad alarm pending.
					CometPassport.TxwyAlarmService(context,PassportHelper.model(context).ad_delay,"AdMob",PassportHelper.model(context).ad_interval,pendingIntent);
					Log.e("Admob", "屏幕未解锁,或在后台");
				}
			}
		} else if (flag.equals("Reply")) {
			long timestamp = System.currentTimeMillis() / 1000;
			long duration = timestamp - PassportHelper.model(context).reply_timestamp;
			Log.e("timestamp", String.valueOf(timestamp));
			Log.e("ad_timestamp", String.valueOf(PassportHelper.model(context).reply_timestamp));
			Log.e("duration", String.valueOf(duration));
			// This is a fixed gap of 1800 seconds, or 30 minutes, since reply_timestamp, and this
			// method never updates that timestamp.
			if (duration >= 1800) {
				//多次Reply
				Intent alarm_intent = new Intent();
				alarm_intent.putExtra("FLAG", "Reply");
				alarm_intent.setClass(context, TxwyBroadcastReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2,
						alarm_intent, 0);
				if ( !isLocked & !isBackground & !reply_alert ) {
					Log.e("Reply", "屏幕解锁,前台运行");
					CometPassport.model().getReply(context);
				} else {
					CometPassport.TxwyAlarmCancel(context, pendingIntent);
					// The model's duration serves as both the first delay and the repeat interval
					// of the re-armed Reply alarm.
					CometPassport.TxwyAlarmService(context,PassportHelper.model(context).duration,"Reply",PassportHelper.model(context).duration,pendingIntent);
					Log.e("Reply", "屏幕未解锁,或在后台");
				}
			}
		} else if (flag.equals("TxwyAd")) {
			if ( !isLocked & !isBackground) {
				Log.e("TxwyAd", "屏幕解锁,前台运行");
				intent.putExtra("url",CometPassport.model().txwyWebAdUrl(context, PassportHelper.model(context).txwy_ad_url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass( context, WebViewActivity.class );
				context.startActivity(intent);
			} else {
				Intent alarm_intent = new Intent();
				alarm_intent.putExtra("FLAG", "TxwyAd");
				alarm_intent.setClass(context, TxwyBroadcastReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3,alarm_intent, 0);
				// txwy_ad_delay is in seconds and is turned into milliseconds here; for example, a
				// delay of 5 gives 5000 ms.
				CometPassport.TxwyAlarmService(context, PassportHelper.model(context).txwy_ad_delay * 1000l, "Once", 100000l, pendingIntent);
			}
		} else if (flag.equals("CheckApp")) {
			// Without a check list and a uid nothing runs and no alarm is set, so the CheckApp
			// chain ends at this point.
			if (PassportHelper.model(context).m_checks != null
					&& PassportHelper.model(context).m_checks.length() != 0
					&& PassportHelper.model(context).m_uid != null
					&& PassportHelper.model(context).m_uid.length() != 0) {
				Log.e("ckeckapp", PassportHelper.model(context).m_checks.toString());
				if ( !isLocked & !isBackground ) {
					Log.e("CheckApp", "屏幕解锁,前台运行");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", "check");
					intent.setClass(context, TxwyEmptyActivity.class);
					context.startActivity(intent);
				}
				Intent alarm_intent = new Intent();
				alarm_intent.putExtra("FLAG", "CheckApp");
				alarm_intent.setClass(context, TxwyBroadcastReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 4, alarm_intent, 0);
				// The check re-arms one minute later (1×60×1000 = 60000 ms) whether or not its
				// screen was shown. This keeps the chain running while the checks and uid stay
				// set.
				CometPassport.TxwyAlarmService(context, 1l*60*1000, "Once",
						10000l, pendingIntent);
			}
		}else {
			// 点击通知
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Any other flag, such as a notification tap, forwards the received intent with its
			// extras to PushServiceActivity.
			intent.setClass(context, PushServiceActivity.class);
			context.startActivity(intent);
			Log.e("receive service", "now oncreate");
		}
	}
}
