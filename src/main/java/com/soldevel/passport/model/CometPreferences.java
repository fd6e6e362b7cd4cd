/*
 * Persists passport login and payment state as key/value pairs in one private SharedPreferences
 * file named "txwy.passport". The file is reached through the activity held in
 * CometOptions.appActivity, so that field must hold a live activity before any method here runs.
 * Each setter opens an editor, puts one or more values and calls commit, which writes to disk
 * before returning. Each getter reads a single key and returns an empty string, or false for the
 * boolean flags, when the key was never written. Clearing writes empty strings instead of removing
 * keys, so a cleared value reads the same as a missing one.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CometPreferences {

	/**
	 * Writes username, password, bind value and login type in a single commit, so they change
	 * together. A null argument acts like removing that key, and its getter then returns "". The
	 * type stored under "txwy.t" is what CometUtility.autoLogin branches on.
	 */
	public static void save(String u, String p, String b, String t) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.u", u);
		editor.putString("txwy.p", p);
		editor.putString("txwy.b", b);
		editor.putString("txwy.t", t);
		editor.commit();
	}

	/**
	 * Returns "" until saveAddress has been called.
	 */
	public static String getAddress() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.address", "");
	}

	public static void saveAddress(String a) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.address", a);
		editor.commit();
	}

	public static String getUsername() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.u", "");
	}

	public static String getPassword() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.p", "");
	}

	public static String getBind() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.b", "");
	}

	/**
	 * Empties only the password, Facebook id and login type. Username, bind value, Facebook name
	 * and address are kept. Afterwards getType returns "", so autoLogin takes neither its "fb" nor
	 * its "guest" branch.
	 */
	public static void clearPassword() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Written as empty strings rather than removed, which getters cannot tell apart from
		// never-set keys.
		editor.putString("txwy.p", "");
		editor.putString("txwy.fbid", "");
		editor.putString("txwy.t", "");
		editor.commit();
	}

	public static String getType() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.t", "");
	}

	public static String getFacebookID() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.fbid", "");
	}

	/**
	 * Also forces the login type to "fb" in the same commit, so getType reports a Facebook login
	 * as soon as an id is stored. The Facebook name is held separately and is not touched here.
	 */
	public static void saveFacebookID(String fbid) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.fbid", fbid);
		editor.putString("txwy.t", "fb");
		editor.commit();
	}

	public static String getFacebookName() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.fbname", "");
	}

	/**
	 * Stored under its own key, so clearPassword leaves the name in place while it empties the id.
	 */
	public static void saveFacebookName(String fbname) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.fbname", fbname);
		editor.commit();
	}

	public static void saveCheckUrl(String url) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.checkurl", url);
		editor.commit();
	}

	public static String getCheckUrl() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.checkurl", "");
	}

	/**
	 * CometUtility.autoLogin compares this value with "login" and resets it to "" before starting
	 * a guest sign-in.
	 */
	public static void saveGuest(String slogan) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.guest", slogan);
		editor.commit();
	}

	public static String getGuest() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.guest", "");
	}

	public static void saveOrder(String order_str) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.order", order_str);
		editor.commit();
	}

	public static String getOrder() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.order", "");
	}

	/**
	 * Resets the order to "", which getOrder then returns just as it would for a never-saved
	 * order.
	 */
	public static void clearOrder() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.order", "");
		editor.commit();
	}

	/**
	 * Only this method and clearIsShared write the flag; getIsShared reads false until one of them
	 * has run.
	 */
	public static void saveIsShared() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("txwy.share", true);
		editor.commit();
	}

	public static void clearIsShared() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("txwy.share", false);
		editor.commit();
	}

	public static boolean getIsShared() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getBoolean("txwy.share", false);
	}

	public static void saveOtherPayId(String oid) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.oPay", oid);
		editor.commit();
	}

	public static String getOtherPayId() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.oPay", "");
	}

	/**
	 * The agree flag is only ever written as true; this class has no method that sets it back to
	 * false.
	 */
	public static void saveAgree() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("txwy.agree", true);
		editor.commit();
	}

	public static boolean getAgree() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getBoolean("txwy.agree", false);
	}

	/**
	 * The ad order and its point value are saved, and cleared by clearAdOrder, as a pair in one
	 * commit each time.
	 */
	public static void saveAdOrder(String adorder, String adp) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.adOrder", adorder);
		editor.putString("txwy.adPoint", adp);
		editor.commit();
	}

	public static String getAdOrder() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.adOrder", "");
	}

	public static String getAdPoint() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.adPoint", "");
	}

	public static void clearAdOrder() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.adOrder", "");
		editor.putString("txwy.adPoint", "");
		editor.commit();
	}

	/**
	 * Keeps the four fields of one pending purchase under separate keys, written together in one
	 * commit.
	 */
	public static void savePayforSK(String svrId, String ProductID,
			String receipt, String tx_id) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.skSvrId", svrId);
		editor.putString("txwy.skProductID", ProductID);
		editor.putString("txwy.skReceipt", receipt);
		editor.putString("txwy.skTxid", tx_id);
		editor.commit();
	}

	/**
	 * Returns a new four-element array in parameter order of savePayforSK: [0] svrId, [1]
	 * ProductID, [2] receipt, [3] tx_id. Any unset slot is "", so after clearPayforSK the result
	 * is four empty strings.
	 */
	public static String[] getPayforSK() {
		String[] str = new String[4];
		str[0] = CometOptions.appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE).getString("txwy.skSvrId", "");
		str[1] = CometOptions.appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE).getString("txwy.skProductID", "");
		str[2] = CometOptions.appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE).getString("txwy.skReceipt", "");
		str[3] = CometOptions.appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE).getString("txwy.skTxid", "");
		return str;
	}

	public static void clearPayforSK() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.skSvrId", "");
		editor.putString("txwy.skProductID", "");
		editor.putString("txwy.skReceipt", "");
		editor.putString("txwy.skTxid", "");
		editor.commit();
	}

	/**
	 * Holds a single sequence id; saving again overwrites the previous one, and clearPayforNHN
	 * resets it to "".
	 */
	public static void savePayforNHN(String SeqId) {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.nhnseqid", SeqId);
		editor.commit();
	}

	public static String getPayforNHN() {
		return CometOptions.appActivity.getSharedPreferences("txwy.passport", Context.MODE_PRIVATE)
				.getString("txwy.nhnseqid", "");
	}

	public static void clearPayforNHN() {
		Activity appActivity = CometOptions.appActivity;
		SharedPreferences settings = appActivity.getSharedPreferences(
				"txwy.passport", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("txwy.nhnseqid", "");
		editor.commit();
	}
}
