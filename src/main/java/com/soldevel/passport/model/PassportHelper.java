/*
 * Keeps the SDK's shared session and configuration state in one process-wide instance created by
 * model. The constructor loads account and app settings from UPreference. finalize writes the same
 * keys back, then hands three broadcast PendingIntents to CometPassport.TxwyAlarmCancel. The many
 * other public fields are plain shared slots that callers read and write directly. GetLang
 * separately maps an app id string to the Locale used for that app.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.facebook.Session;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportHelper {
	/**
	 * Every field from m_appid through m_access_token is loaded in the constructor and saved in
	 * finalize. Each uses a preference key of the same name, except m_fackbook_app_id, which uses
	 * the key m_facebook_app_id.
	 */
	public  String m_appid;
	public  String m_appkey;
	public  String m_fuid;
	public  String m_uid;
	public  String m_uname;
	public  String m_sid;
	public  int m_third_pay;
	public int m_inviter_uid;
	public int m_google_thirdpay;
	public  String m_products;
	public	Boolean	m_isGuest;
	public	 String m_tapjoy_appid;
	public String m_tapjoy_appkey;
	public	 String m_pubkey;
	public	 String m_serverId;
	public	 String m_mark;
	public	 int m_update_code;
	public	 String m_update_url;
	public	 String m_update_msg;
	public String m_advertising_id;
	public  String m_fackbook_app_id;
	public int m_facebook_id;
	public String m_access_token;
	
	/**
	 * Fields from here on are never loaded or saved, so they hold values only while this instance
	 * lives.
	 */
	public  URL m_url;
	public	int m_incoming_pay_level;
	public  int m_third_pay_level;
	/**
	 * Static, so it belongs to the class rather than to the instance returned by model.
	 */
	public  static Activity DeepAct;
	public  Bitmap m_image;
	public	 String m_notification_title;
	public	 String m_notification_content;
	public	 String m_notification_floatcontent;
	public  String m_rewards_svrID;
	public  JSONArray m_rewardsArray;
	public  JSONArray m_friends;
	public  JSONObject m_data;
	public   SDKTxwyPassport.snsGetDelegete m_snsget_delegete;
	public   SDKTxwyPassport.snsRewardsDelegete m_snsrewards_delegete;
	public   SDKTxwyPassportEx.InventoryDelegete m_inventory_delegete;
	public 	 SDKTxwyPassport.SignInDelegete m_signin_delegete;
	public  SDKTxwyPassport.PassportPayDelegete m_passport_delegete;
	public   SDKTxwyPassport.PayDelegete m_pay_delegete;
	public   SDKTxwyPassport.OtherPayDelegete m_otherpay_delegete;
	public	 SDKTxwyPassport.guestUpgradeDelegete m_guestupgrade_delegete;
	public  SDKTxwyPassport.BindFBDelegete m_bindfb_delegete;
	public	  Session fbsession;
	public  Context ctx;
	public SDKTxwyPassport.feedDelegete m_feed_delegete;
	public SDKTxwyPassport.AmazonInventoryDelegete m_amazon_inventory_delegete;
	public  String m_fb_name;
	public  String svrId;
	public  String amazon_price;
	public  String amazon_mark;
	public  String amazon_userid;
	public  String ad_unit_id;
	public  String line_content ;
	public  static  Locale m_lang;
	public Boolean m_isclose_m_ctx=true;
	public  boolean m_is_update=false;
	public boolean is_admob=false;
	public boolean is_facebook_login=false;
	public boolean m_is_AdmobShow =false;
	public   int adnum=0;
	public long ad_delay=0;
	public long ad_timestamp=0;
	public long reply_timestamp=0;
	public long ad_interval=0;
	public   long duration=300000;
	public  static Activity PushIncoming;
	public String txwy_ad_url;
	public long txwy_ad_delay;
	public boolean m_reply_alert=false;
	public JSONArray m_checks;
	public  JSONArray m_tags;
	public int m_auto_login;
	/**
	 * Returns the Locale for an app id by exact string match. Any id not listed, such as "1",
	 * falls back to Locale.TRADITIONAL_CHINESE. For example, "640514" gives a Locale built from tr
	 * and TR, and "651014" gives Locale.KOREA. Several ids share one locale.
	 */
	public  static Locale GetLang(String appid)
	{
		Locale lang=Locale.TRADITIONAL_CHINESE;
		if(appid.equals("141714"))
			lang=Locale.TAIWAN;
		else if(appid.equals("1424"))
			lang=Locale.CHINA;
		else if(appid.equals("2405"))
			lang=Locale.ENGLISH;
		else if(appid.equals("24051"))
			lang=Locale.ENGLISH;
		else if(appid.equals("141715"))
			lang=Locale.TAIWAN;
		else if(appid.equals("1418"))
			lang=Locale.CHINA;
		else if(appid.equals("150614"))
			lang=Locale.TAIWAN;
		else if(appid.equals("150615"))
			lang=Locale.TAIWAN;
		else if(appid.equals("3508"))
			lang=Locale.CHINA;
		else if(appid.equals("640514"))
			lang=new Locale("tr", "TR");
		else if(appid.equals("451014"))
			lang=new Locale("dny");
		else if(appid.equals("451015"))
			lang=new Locale("dny");
		else if(appid.equals("351314"))
			lang=Locale.CHINA;
		else if(appid.equals("34051"))
			lang=Locale.CHINA;
		else if(appid.equals("251014"))
			lang=Locale.ENGLISH;
		else if(appid.equals("251015"))
			lang=Locale.ENGLISH;
		else if(appid.equals("251016"))
			lang=Locale.ENGLISH;
		else if(appid.equals("251018"))
			lang=Locale.ENGLISH;
		else if(appid.equals("252514"))
			lang=Locale.ENGLISH;
		else if(appid.equals("350014"))
			lang=Locale.CHINA;
		else if(appid.equals("351914"))
			lang=Locale.CHINA;
		else if(appid.equals("651014"))
			lang=Locale.KOREA;
		else if(appid.equals("651015"))
			lang=Locale.KOREA;
		else if(appid.equals("651018"))
			lang=Locale.KOREA;
		else if(appid.equals("651019"))
			lang=Locale.KOREA;
		else if(appid.equals("651020"))
			lang=Locale.KOREA;
		else if(appid.equals("651016"))
			lang=Locale.KOREA;
		else if(appid.equals("653914"))
			lang=Locale.KOREA;
		else if(appid.equals("252814"))
			lang=Locale.ENGLISH;
		else if(appid.equals("650314"))
			lang=Locale.KOREA;
		else if(appid.equals("650315"))
			lang=Locale.KOREA;
		else if(appid.equals("654214"))
			lang=Locale.KOREA;
		else if(appid.equals("650316"))
			lang=Locale.KOREA;
		else if(appid.equals("650317"))
			lang=Locale.KOREA;
		else if(appid.equals("851014"))
			lang=Locale.GERMANY;
		return lang;
	}
	
	/**
	 * The single shared instance; it stays null until the first call to model.
	 */
	private static PassportHelper mHelper = null;
	/**
	 * Private, so instances come only from model. The context given here is stored in ctx and used
	 * for every later preference read and write, including those in finalize.
	 */
	private PassportHelper(Context ctx)
	{
		this.ctx = ctx;
		m_appid = UPreference.getString(this.ctx, "m_appid", "");
		m_appkey = UPreference.getString(this.ctx, "m_appkey", "");
		m_fuid = UPreference.getString(this.ctx, "m_fuid", "");
		m_fackbook_app_id=UPreference.getString(this.ctx, "m_facebook_app_id", "");
		m_uid = UPreference.getString(this.ctx, "m_uid", "");
		m_uname = UPreference.getString(this.ctx, "m_uname", "");
		m_sid = UPreference.getString(this.ctx, "m_sid", "");
		m_third_pay= UPreference.getInt(this.ctx, "m_third_pay", 0);
		m_inviter_uid= UPreference.getInt(this.ctx, "m_inviter_uid", 0);
		m_products = UPreference.getString(this.ctx, "m_products", "");
		m_isGuest = UPreference.getBoolean(this.ctx, "m_isGuest", false);
		m_tapjoy_appid = UPreference.getString(this.ctx, "m_tapjoy_appid", "");
		m_tapjoy_appkey = UPreference.getString(this.ctx, "m_tapjoy_appkey", "");
		m_pubkey = UPreference.getString(this.ctx, "m_pubkey", "");
		m_serverId = UPreference.getString(this.ctx, "m_serverId", "");
		m_mark = UPreference.getString(this.ctx, "m_mark", "");
		m_update_code =  UPreference.getInt(this.ctx, "m_update_code", 0);
		m_update_url =  UPreference.getString(this.ctx, "m_update_url", "");
		m_update_msg=  UPreference.getString(this.ctx, "m_update_msg", "");
		m_advertising_id=  UPreference.getString(this.ctx, "m_advertising_id", "");
		m_google_thirdpay= UPreference.getInt(this.ctx, "m_google_thirdpay", 0);
		m_facebook_id=UPreference.getInt(this.ctx, "m_facebook_id", 0);
		m_access_token=UPreference.getString(this.ctx, "m_access_token", "");
	}
	
	/**
	 * Runs only when the garbage collector reclaims this object. That cannot happen while mHelper
	 * still points to it.
	 */
	@Override
	public void finalize()
	{
		Log.e("PassportHelper", "the object is going!");
		 // Writes back the same keys the constructor reads, so values changed during this
		 // instance's life are what the next constructor loads.
		 UPreference.putString(this.ctx, "m_appid", m_appid);
		 UPreference.putString(this.ctx, "m_appkey", m_appkey);
		 UPreference.putString(this.ctx, "m_fuid", m_fuid);
		 UPreference.putString(this.ctx,"m_facebook_app_id", m_fackbook_app_id);
		 UPreference.putString(this.ctx, "m_uid", m_uid);
		 UPreference.putString(this.ctx, "m_uname", m_uname);
		 UPreference.putString(this.ctx, "m_sid", m_sid);
		 UPreference.putString(this.ctx, "m_products", m_products);
		 UPreference.putString(this.ctx,"m_tapjoy_appid", m_tapjoy_appid);
		 UPreference.putString(this.ctx,"m_tapjoy_appkey", m_tapjoy_appkey);
		 UPreference.putString(this.ctx,"m_pubkey", m_pubkey);
		 UPreference.putString(this.ctx,"m_serverId", m_serverId);
		 UPreference.putString(this.ctx,"m_mark", m_mark);
		 UPreference.putInt(this.ctx,"m_third_pay", m_third_pay);
		 UPreference.putInt(this.ctx,"m_inviter_uid", m_inviter_uid);
		 UPreference.putInt(this.ctx,"m_google_thirdpay", m_google_thirdpay);
		 UPreference.putBoolean(this.ctx,"m_isGuest", m_isGuest); 
		 UPreference.putInt(this.ctx,"m_update_code", m_update_code); 
		 UPreference.putString(this.ctx,"m_update_url", m_update_url);
		 UPreference.putString(this.ctx,"m_update_msg", m_update_msg);
		 UPreference.putString(this.ctx,"m_advertising_id", m_advertising_id);
		 UPreference.putInt(this.ctx, "m_facebook_id", m_facebook_id);
		 UPreference.putString(this.ctx, "m_access_token", m_access_token);
		 // Three PendingIntents target TxwyBroadcastReceiver with FLAG extras AdMob, Reply and
		 // TxwyAd and request codes 0, 2 and 3. Android matches PendingIntents by target and
		 // request code, not by extras. Each one must keep the code used where it was created in
		 // order to refer to the same one.
		 Intent intentMainFestAD = new Intent();
	     intentMainFestAD.putExtra("FLAG", "AdMob");
	     intentMainFestAD.setClass(this.ctx, TxwyBroadcastReceiver.class);
	     PendingIntent pendingintentMainFestAD =PendingIntent.getBroadcast(this.ctx, 0, intentMainFestAD, 0); 
	     
	     Intent intentMainFestReply = new Intent();
	     intentMainFestReply.putExtra("FLAG", "Reply");
	     intentMainFestReply.setClass(this.ctx, TxwyBroadcastReceiver.class);
	     PendingIntent pendingintentMainFestReply =PendingIntent.getBroadcast(this.ctx, 2, intentMainFestReply, 0);
	     
	     Intent intentTxwyAD = new Intent();
	     intentTxwyAD.putExtra("FLAG", "TxwyAd");
	     intentTxwyAD.setClass(this.ctx, TxwyBroadcastReceiver.class);
	     PendingIntent pendingintentTxwyAD =PendingIntent.getBroadcast(this.ctx, 3, intentTxwyAD, 0);
	     
	     // Each of the three is handed to CometPassport.TxwyAlarmCancel along with this helper's
	     // stored context.
	     CometPassport.TxwyAlarmCancel(this.ctx,pendingintentMainFestAD);
	     CometPassport.TxwyAlarmCancel(this.ctx,pendingintentMainFestReply);
	     CometPassport.TxwyAlarmCancel(this.ctx,pendingintentTxwyAD);
	}
	
	/**
	 * Lazily creates the shared instance. Only the first caller's context is used; later calls
	 * return the same object and ignore their argument.
	 */
	public static PassportHelper model(Context ctx)
	{
		if(mHelper == null)
		{
			mHelper = new PassportHelper(ctx);
		}
		
		return mHelper;
	}
}
