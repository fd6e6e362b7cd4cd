package com.soldevel.passport.model;

import android.app.Activity;

import java.util.Locale;

/**
 * The SDK's shared state: the screens that are open, the language, the logo and version the game
 * gives, and where the passport servers are (host[:port]; the txwy.host, txwy.payhost,
 * txwy.replyhost and txwy.servicehost system properties, or this machine by default).
 */
public class CometOptions {
	public static Activity appActivity;
	public static Activity mainActivity;
	public static Activity splashActivity;
	public static Activity regActivity;
	public static Activity inventoryActivity;
	public static Activity GuestBindActivity;
	public static Activity GuestNoticeActivity;
	public static Activity InviteActivity;
	public static Activity FBFeedActivity;
	public static Locale lang;
	public static int logoSrcId;
	public static int version;

	public static String host = System.getProperty("txwy.host", "localhost:8080");
	public static String payHost = System.getProperty("txwy.payhost", host);
	public static String replyHost = System.getProperty("txwy.replyhost", host);
	public static String serviceCenterHost = System.getProperty("txwy.servicehost", host);

	public static String getHost() {
		return host;
	}

	public static String getPayHost() {
		return payHost;
	}

	public static String getReplyHost() {
		return replyHost;
	}

	public static String getServiceCenterHost() {
		return serviceCenterHost;
	}
}
