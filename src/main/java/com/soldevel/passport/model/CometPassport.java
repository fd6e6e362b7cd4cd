/*
 * Issues the SDK's server requests and device queries. Most requests go through post, which runs
 * on a new thread and delivers the JSON answer on the UI thread. Its body is built from signedPost
 * (app id, version, time-based signature, device ids) plus call-specific fields, and setPost
 * appends language, uid and session. Every sign-in path funnels into sign, which stores uid, name,
 * session and guest flag on PassportHelper and saves credentials. Then it either shows the guest
 * notice or runs loginCallback, which closes login screens, starts ad and reply alarms and
 * notifies the game. Payment, inventory, service-center and reply work is handed to other helper
 * classes and activities.
 */
package com.soldevel.passport.model;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import de.txwy.and.ttgj.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

// SDK 的模型：登录、支付、客服、广告等请求都从这里发出
public class CometPassport {
	public static final String SDK_Ver = "3.0";
	private static CometPassport m_obj = null;

	public static CometPassport model() {
		if (m_obj == null) {
			m_obj = new CometPassport();
		}
		return m_obj;
	}

	/**
	 * Callback used by post, always invoked on the main thread.
	 */
	interface Result {
		void onResult(JSONObject json);
	}

	/**
	 * Returns the hex MD5 of the UTF-8 bytes. The b & 0xff drops the sign so each byte prints as
	 * two lowercase digits, e.g. byte -1 gives "ff". Any failure returns an empty string.
	 */
	public static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format(Locale.CHINESE, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * null encodes as an empty string. URLEncoder uses form encoding, so a space becomes "+".
	 */
	public static String urlencode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The signature is md5 of app id, decimal seconds and key joined with no separator, e.g. id
	 * "a", time 10 and key "k" hash "a10k".
	 */
	public static String computeSign(long time, String appid, String appkey) {
		return md5(appid + time + appkey);
	}

	/**
	 * Returns an empty string when the id is null or the call throws, e.g. without the phone-state
	 * permission.
	 */
	public static String getIMEI(Context ctx) {
		try {
			String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context ctx) {
		try {
			String mac = ((WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getGaTrackingId(String appid) {
		return GameInfo.get(appid, "gaTrackingId", "");
	}

	public static String getServiceUid(CometPassport passport) {
		return PassportHelper.model(CometOptions.appActivity).m_uid;
	}

	// 输入的帐号密码就是本机保存的那一组
	public static boolean verifyPassword(String username, String password) {
		return username.length() > 0 && password.length() > 0
				&& username.equals(CometPreferences.getUsername())
				&& password.equals(CometPreferences.getPassword());
	}

	// "Once" 在 delay 毫秒后响一次，其他类型之后每 interval 毫秒重复
	public static void TxwyAlarmService(Context ctx, long delay, String type, long interval, PendingIntent intent) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Elapsed time since boot with the wake-up type, so alarms fire during sleep and ignore
		// wall-clock changes. For example, a delay of 5000 fires five seconds from now.
		long at = SystemClock.elapsedRealtime() + delay;
		if (type.equals("Once")) {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, intent);
		} else {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, interval, intent);
		}
	}

	public static void TxwyAlarmCancel(Context ctx, PendingIntent intent) {
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
	}

	/**
	 * True when this package's process is not foreground, and also when it is not in the list at
	 * all or the list is null.
	 */
	public static boolean isApplicationBroughtToBackground(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			if (processes.get(i).processName.equals(ctx.getPackageName())) {
				return processes.get(i).importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return true;
	}

	public static boolean isScreenLocked(Context ctx) {
		return ((KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	public static void startBrower(Context ctx, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets ctx be a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * Intent matching ignores extras, so the request code is what keeps these apart. loginCallback
	 * uses 0 for AdMob and 2 for Reply, so each can be replaced or cancelled on its own.
	 */
	static PendingIntent alarmIntent(Context ctx, int requestCode, String flag) {
		Intent intent = new Intent();
		intent.putExtra("FLAG", flag);
		intent.setClass(ctx, TxwyBroadcastReceiver.class);
		return PendingIntent.getBroadcast(ctx, requestCode, intent, 0);
	}

	// 所有请求都带上语言和当前会话
	public String setPost(String post, Context ctx) {
		PassportHelper helper = PassportHelper.model(ctx);
		// A null language becomes empty. For example, post "a=1" with language zh_CN gives
		// "a=1&lang=zh_CN&uid=...&sid=...".
		return String.format(Locale.CHINESE, "%s&lang=%s&uid=%s&sid=%s", post,
				urlencode(CometOptions.lang == null ? "" : CometOptions.lang.toString()), urlencode(helper.m_uid), urlencode(helper.m_sid));
	}

	public void runOnUiThread(Runnable runnable) {
		// Builds a new Handler on the main looper each call, so it works from any thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	// appid、ver、sig、time、fuid、device_id，同 ForgetThread
	String signedPost(Context ctx) {
		PassportHelper helper = PassportHelper.model(ctx);
		// The same seconds value goes into both the signature and the time field, so the server
		// can recompute the signature.
		long time = System.currentTimeMillis() / 1000L;
		return String.format(Locale.CHINESE, "appid=%s&ver=%d&sig=%s&time=%d&fuid=%s&device_id=%s",
				helper.m_appid, CometOptions.version, computeSign(time, helper.m_appid, helper.m_appkey), time,
				urlencode(helper.m_fuid), urlencode(DeviceHelper.getDeviceID()));
	}

	// 在后台线程 POST，结果在 UI 线程交给 result
	void post(final Context ctx, final String url, final String post, final Result result) {
		new Thread() {
			public void run() {
				// setPost runs here on the worker thread, so uid and sid are read at send time,
				// not at call time.
				final JSONObject json = HttpHelper.post(url, setPost(post, ctx));
				runOnUiThread(new Runnable() {
					public void run() {
						result.onResult(json);
					}
				});
			}
		}.start();
	}

	/**
	 * Sends signedPost plus params to path on the main host. A missing ret counts as failure
	 * (default 1), and then only the server message is shown. On success the session is copied
	 * into PassportHelper, credentials saved and login continued. The password argument is what
	 * gets saved.
	 */
	private void sign(final Activity ctx, String path, String params, final String password, final String type) {
		post(ctx, "http://" + CometOptions.getHost() + path, signedPost(ctx) + "&" + params, new Result() {
			public void onResult(JSONObject json) {
				if (json.optInt("ret", 1) != 0) {
					NotifyWnd.show(json.optString("msg"));
					return;
				}
				PassportHelper helper = PassportHelper.model(ctx);
				helper.m_uid = json.optString("uid");
				helper.m_uname = json.optString("uname");
				helper.m_sid = json.optString("sid");
				helper.m_isGuest = json.optInt("guest") == 1;
				// Facebook 的 id 和类型已由 FacebookHelper 保存
				if (!type.equals("fb")) {
					CometPreferences.save(helper.m_uname, password, "", type);
				}
				// A guest whose saved guest setting is "login" sees the notice screen instead of
				// finishing login here.
				if (helper.m_isGuest && CometPreferences.getGuest().equals("login")) {
					ctx.startActivity(new Intent(ctx, GuestNoticeActivity.class));
				} else {
					loginCallback(ctx);
				}
			}
		});
	}

	private void signWithThird(String type, String id, String name, Activity ctx) {
		// Third-party logins send no password, so an empty one is saved for every type but fb.
		sign(ctx, "/api/third", String.format("type=%s&id=%s&name=%s", type, urlencode(id), urlencode(name)), "", type);
	}

	private static String account(String username, String password) {
		return "username=" + urlencode(username) + "&password=" + urlencode(password);
	}

	public void signIn(Activity ctx, String username, String password) {
		sign(ctx, "/api/signin", account(username, password), password, "");
	}

	public void signUp(String username, String password, Activity ctx) {
		sign(ctx, "/api/signup", account(username, password), password, "");
	}

	public void signWithDevice(Activity ctx) {
		// Signs in again with the name and password saved on this device.
		signIn(ctx, CometPreferences.getUsername(), CometPreferences.getPassword());
	}

	public void signWithGuest(Activity ctx) {
		sign(ctx, "/api/guest", "", "", "guest");
	}

	public void signWithFbid(String fbid, String fbname, Activity ctx) {
		signWithThird("fb", fbid, fbname, ctx);
	}

	public void signWithQq(String openid, Activity ctx) {
		signWithThird("qq", openid, "", ctx);
	}

	public void signWithSid(String sid, Activity ctx) {
		signWithThird("sina", sid, "", ctx);
	}

	public void signWithGoogle(String account, Activity ctx) {
		signWithThird("google", account, "", ctx);
	}

	public void guestBind(String username, String password, String reason) {
		// Uses the guest-bind screen recorded in CometOptions as the context for the request and
		// its result.
		sign(CometOptions.GuestBindActivity, "/api/guestbind", account(username, password) + "&reason=" + reason,
				password, "");
	}

	public void guestUpgrade(Activity ctx, SDKTxwyPassport.SignInDelegete delegete) {
		// A null delegate keeps the one already set.
		if (delegete != null) {
			PassportHelper.model(ctx).m_signin_delegete = delegete;
		}
		ctx.startActivity(new Intent(ctx, GuestBindActivity.class));
	}

	// 登录完成：关闭登录画面，开始广告与回复提醒，通知游戏
	public void loginCallback(Activity ctx) {
		PassportHelper helper = PassportHelper.model(ctx);
		helper.finalize(); // 保存会话，取消上一次的提醒
		// Each login-flow screen still open is finished, and null ones are skipped.
		Activity[] screens = { CometOptions.mainActivity, CometOptions.splashActivity, CometOptions.regActivity,
				CometOptions.FBFeedActivity };
		for (Activity screen : screens) {
			if (screen != null) {
				screen.finish();
			}
		}
		new ShowAdThread(this, helper.m_appid, helper.m_appkey, helper.m_fuid, ctx).start();
		if (helper.is_admob) {
			// The AdMob alarm waits ad_delay, then repeats every ad_interval. The reply check
			// starts after duration and repeats at that same period.
			TxwyAlarmService(ctx, helper.ad_delay, "AdMob", helper.ad_interval, alarmIntent(ctx, 0, "AdMob"));
		}
		TxwyAlarmService(ctx, helper.duration, "Reply", helper.duration, alarmIntent(ctx, 2, "Reply"));
		if (helper.m_signin_delegete != null) {
			// The game learns of the login last, after screens are closed and alarms set.
			helper.m_signin_delegete.txwyDidSignIn(helper.m_uid, helper.m_uname, helper.m_sid);
		}
	}

	public String getThirdURL(String type) {
		Activity ctx = CometOptions.appActivity;
		return String.format("http://%s/api/third_page?type=%s&%s", CometOptions.getHost(), type,
				setPost(signedPost(ctx), ctx));
	}

	// 忘记本机的登录
	public void forgetDevice(Activity ctx) {
		PassportHelper helper = PassportHelper.model(ctx);
		// The password is cleared locally before the server is told.
		CometPreferences.clearPassword();
		new ForgetThread(this, helper.m_appid, helper.m_appkey, CometOptions.version, helper.m_fuid, ctx).start();
	}

	// 客服中心
	public void serviceCenter(Activity ctx) {
		new ServiceListThread(this, ctx).start();
	}

	public void handleServiceList(JSONObject json, long timestamp, String uid, String type) {
		Activity ctx = CometOptions.appActivity;
		// The answer is passed as text to PassportActivity with type "services", started from
		// appActivity for a result under request code 1.
		Intent intent = new Intent(ctx, PassportActivity.class);
		intent.putExtra("type", "services");
		intent.putExtra("result", json.toString());
		ctx.startActivityForResult(intent, 1);
	}

	public void bugReportAddWithText(Activity ctx, String text) {
		PassportHelper helper = PassportHelper.model(ctx);
		// The signature and the body share this one seconds value.
		long time = System.currentTimeMillis() / 1000L;
		String sig = CometUtility.getBugReportSig(ctx, helper.m_serverId, helper.m_uname, time, helper.m_appid,
				helper.m_serverId, helper.m_uid);
		String post = String.format(Locale.CHINESE, "appid=%s&s=%s&uid=%s&uname=%s&sig=%s&time=%d&text=%s",
				helper.m_appid, helper.m_serverId, helper.m_uid, urlencode(helper.m_uname), sig, time, urlencode(text));
		// Posts to the reply host, and shows the server message whatever ret is.
		post(ctx, "http://" + CometOptions.getReplyHost() + "/api/add", post, new Result() {
			public void onResult(JSONObject json) {
				NotifyWnd.show(json.optString("msg"));
			}
		});
	}

	public void getReply(Context ctx) {
		new ReplyTask(this, ctx).start();
	}

	public void showReply(Activity ctx, String tip, String url) {
		NotifyWnd.show(tip);
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", url);
		ctx.startActivity(intent);
		// Finishes ctx after starting the web view, so the caller's screen closes.
		ctx.finish();
	}

	// 广告页的地址，带上已登录用户的签名参数
	public String txwyWebAdUrl(Context ctx, String url) {
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + setPost(signedPost(ctx), ctx);
	}

	public void snsRewards(final SNSRewardsActivity ctx) {
		String post = String.format("%s&svrid=%s&mark=%s", signedPost(ctx), urlencode(SNSRewardsActivity.svrID),
				urlencode(SNSRewardsActivity.mark));
		post(ctx, "http://" + CometOptions.getHost() + "/api/rewards", post, new Result() {
			public void onResult(JSONObject json) {
				PassportHelper helper = PassportHelper.model(ctx);
				// Stores the raw array on PassportHelper, and the list rows follow its order. A
				// missing data field leaves it null and the list empty.
				helper.m_rewardsArray = json.optJSONArray("data");
				List<String> titles = new ArrayList<String>();
				for (int i = 0; helper.m_rewardsArray != null && i < helper.m_rewardsArray.length(); i++) {
					titles.add(helper.m_rewardsArray.optJSONObject(i).optString("title"));
				}
				// Shows the titles with the Facebook SDK's picker row layout.
				ctx.setListAdapter(new ArrayAdapter<String>(ctx, R.layout.com_facebook_picker_list_row,
						R.id.com_facebook_picker_title, titles));
			}
		});
	}

	public void passportPayCancelled(String mark) {
		// Posted to the UI thread so callers on worker threads can use it.
		runOnUiThread(new PayCancelledRunnable(this, mark));
	}

	public void payCancelled() {
		PassportHelper.model(CometOptions.appActivity).m_pay_delegete.txwyPayCancelled();
	}

	// 第三方支付页
	public void passportThirdPay(Activity ctx, String svrId, Integer golds, Double totalfee, String mark,
			Integer level, SDKTxwyPassport.PassportPayDelegete delegete) {
		PassportHelper helper = PassportHelper.model(ctx);
		helper.m_passport_delegete = delegete;
		helper.m_serverId = svrId;
		helper.m_mark = mark;
		// totalfee prints as Double's own text, e.g. 4.99 gives "4.99".
		String post = String.format(Locale.CHINESE, "%s&svrid=%s&golds=%d&totalfee=%s&mark=%s&level=%d",
				signedPost(ctx), urlencode(svrId), golds, totalfee, urlencode(mark), level);
		Intent intent = new Intent(ctx, WebViewActivity.class);
		intent.putExtra("url", "http://" + CometOptions.getPayHost() + "/pay/third?" + setPost(post, ctx));
		intent.putExtra("pay", true);
		// The web view gets pay=true and returns its result under request code 1.
		ctx.startActivityForResult(intent, 1);
	}

	public void googleInventory(Activity ctx, String svrId, List<String> products, String mark,
			SDKTxwyPassportEx.InventoryDelegete delegete) {
		PassportHelper.model(ctx).m_inventory_delegete = delegete;
		// Sets CometIabHelper's shared context before the inventory task starts.
		CometIabHelper.m_ctx = ctx;
		new InventoryTask(this, ctx, products).start();
	}

	// 问服务器这个用户是否已分享过
	public void getShare(String svrId, Activity ctx) {
		post(ctx, "http://" + CometOptions.getHost() + "/api/share", signedPost(ctx) + "&svrid=" + urlencode(svrId),
				new Result() {
					public void onResult(JSONObject json) {
						// Only ret 0 together with shared 1 records the share; any other answer
						// changes nothing.
						if (json.optInt("ret", 1) == 0 && json.optInt("shared") == 1) {
							CometPreferences.saveIsShared();
						}
					}
				});
	}

	// Amazon 商品资料
	public void amazonInventory(final Activity ctx, Set<String> skus) {
		// Registers a fresh listener each call. Any non-success status calls the no-argument
		// amazonDidInventory.
		final SDKTxwyPassport.AmazonInventoryDelegete delegete = new AmazonInventoryListener(this, ctx);
		PassportHelper.model(ctx).m_amazon_inventory_delegete = delegete;
		PurchasingService.registerListener(ctx, new PurchasingListener() {
			public void onProductDataResponse(ProductDataResponse response) {
				if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
					delegete.amazonDidInventory(response.getProductData());
				} else {
					delegete.amazonDidInventory();
				}
			}
		});
		// Sent after the listener is registered, so the response has a receiver.
		PurchasingService.getProductData(skus);
	}
}
