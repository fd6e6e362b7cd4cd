/*
 * Robolectric tests for the alarms armed after sign-in, for what TxwyBroadcastReceiver opens when
 * an alarm fires, and for the update dialog and forgetting the device. alarms() and flag() read
 * AlarmManager's shadow by request code and FLAG extra. deliver() fires the receiver directly
 * instead of waiting for an alarm.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AlarmTest extends PassportTestBase {
	final Application app = RuntimeEnvironment.getApplication();

	/** Scheduled alarms by request code. */
	static Map<Integer, ScheduledAlarm> alarms(Context ctx) {
		// Alarms sharing a request code collapse to the last one listed.
		Map<Integer, ScheduledAlarm> byCode = new HashMap<Integer, ScheduledAlarm>();
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			byCode.put(shadowOf(a.operation).getRequestCode(), a);
		}
		return byCode;
	}

	static String flag(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent().getStringExtra("FLAG");
	}

	/** What the alarm does: hands the broadcast to the receiver; returns the screen it opened. */
	Intent deliver(String flag) {
		// Idling the main looper lets work the receiver posted run before the started screen is
		// read; null means nothing was started.
		new TxwyBroadcastReceiver().onReceive(app, new Intent().putExtra("FLAG", flag));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void signInArmsTheAlarmsAndTheAdAlarmOpensTheAdPage() throws Exception {
		String ad = "http://localhost:" + server.port() + "/ad";
		server.setAd("1000", ad, 5);
		PassportHelper helper = PassportHelper.model(app);
		helper.is_admob = true;
		helper.ad_interval = 60000;
		final MainActivity main = signIn("signUpBtn", "adam");
		// The ad alarm depends on the server's ad reply, which arrives in the background, so the
		// test waits for code 3 before checking the others.
		await(() -> alarms(main).containsKey(3));
		assertEquals(ad, CometPreferences.getAddress());
		Map<Integer, ScheduledAlarm> alarms = alarms(main);
		assertEquals("AdMob", flag(alarms.get(0)));
		// Intervals are in milliseconds. 60000 is the ad_interval set above (one minute); the
		// reply alarm repeats every 300000 (five minutes); the ad-page alarm has 0, so it fires
		// once.
		assertEquals(60000, alarms.get(0).interval);
		assertEquals("Reply", flag(alarms.get(2)));
		assertEquals(300000, alarms.get(2).interval);
		assertEquals("TxwyAd", flag(alarms.get(3)));
		assertEquals(0, alarms.get(3).interval);

		Intent web = deliver(flag(alarms.get(3)));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith(ad + "?appid=1000&"));

		// the same address again arms no ad alarm
		CometPassport.TxwyAlarmCancel(main, alarms.get(3).operation);
		server.setAd("1000", ad, 7);
		signIn("signBtn", "adam");
		// Waiting for the new delay of 7 proves the second ad reply was handled before checking
		// that no alarm 3 came back after the cancel above.
		await(() -> helper.txwy_ad_delay == 7);
		assertFalse(alarms(main).containsKey(3));
	}

	@Test
	public void replyAlarmOpensTheNewReply() throws Exception {
		final MainActivity main = signIn("signUpBtn", "rita");
		CometPassport.model().bugReportAddWithText(main, "my gold is gone");
		// The sent notice confirms the question reached the server before a reply is queued for
		// it.
		await(() -> "Your question has been sent".equals(notice()));
		server.reply("1", "We gave it back");

		new TxwyBroadcastReceiver().onReceive(app, new Intent().putExtra("FLAG", "Reply"));
		// The reply is fetched on a background thread, so the test peeks until a screen has been
		// started rather than idling once.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent feed = shadowOf(app).getNextStartedActivity();
		assertEquals(FBFeedActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("Reply", feed.getStringExtra("type"));
		assertEquals("We gave it back", feed.getStringExtra("tip"));

		// Creating FBFeedActivity shows the tip as a notice, forwards the same URL, which carries
		// the player's uid, to WebViewActivity, and finishes itself.
		FBFeedActivity page = Robolectric.buildActivity(FBFeedActivity.class, feed).setup().get();
		assertEquals("We gave it back", notice());
		Intent web = nextStarted(page);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(feed.getStringExtra("url"), web.getStringExtra("url"));
		assertTrue(web.getStringExtra("url").contains("uid=" + PassportHelper.model(app).m_uid));
		assertTrue(page.isFinishing());

		CometOptions.lang = PassportHelper.GetLang("640514"); // Turkish: the reply's own page, not the service center
		server.reply("1", "And a bonus");
		CometPassport.model().getReply(app);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		// Unlike the first reply, this URL begins at the server root with the uid as its first
		// query field.
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").startsWith("http://localhost:" + server.port() + "/?uid="));
	}

	@Test
	public void receiverOpensEachScreenInFrontAndReArmsBehind() throws Exception {
		PassportHelper helper = PassportHelper.model(app);
		helper.adnum = 1;
		// With adnum 1 the AdMob flag opens the ad view; with 0 it opens nothing.
		Intent ad = deliver("AdMob");
		assertEquals(TxwyAdviewActivity.class.getName(), ad.getComponent().getClassName());
		Activity adView = Robolectric.buildActivity(TxwyAdviewActivity.class, ad).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(adView.isFinishing()); // the ad service had no ad
		helper.adnum = 0;
		assertNull(deliver("AdMob"));

		helper.m_uid = "10001";
		helper.m_checks = new JSONArray().put("com.example.other");
		// CheckApp opens TxwyEmptyActivity only while the check list is non-empty, and it re-arms
		// itself as alarm 4.
		Intent check = deliver("CheckApp");
		assertEquals(TxwyEmptyActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("check", check.getStringExtra("type"));
		assertEquals("CheckApp", flag(alarms(app).get(4)));
		helper.m_checks = new JSONArray();
		assertNull(deliver("CheckApp"));

		Intent push = deliver("notice");
		assertEquals(PushServiceActivity.class.getName(), push.getComponent().getClassName());

		// screen locked, then in the background: nothing opens, each alarm comes back
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setKeyguardLocked(true);
		expectReArmed();
		shadowOf(keyguard).setKeyguardLocked(false);
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
		game.processName = app.getPackageName();
		game.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Lists only the game's own process, at IMPORTANCE_CACHED, which the receiver reads as the
		// game being in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(game));
		expectReArmed();
	}

	/**
	 * For each flag, empties the shadow's schedule and fires the receiver. It then requires that
	 * no screen opened and that the next scheduled alarm carries the same flag.
	 */
	void expectReArmed() {
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (String flag : new String[] { "AdMob", "Reply", "TxwyAd" }) {
			// getNextScheduledAlarm removes the alarm it returns, so the empty loop body drains
			// the list.
			while (alarmManager.getNextScheduledAlarm() != null) {
			}
			assertNull(deliver(flag));
			assertEquals(flag, flag(alarmManager.peekNextScheduledAlarm()));
		}
	}

	@Test
	public void updateDialogOffersTheBrowser() throws Exception {
		PassportHelper.model(app).m_appid = "1002";
		String url = "http://localhost:" + server.port() + "/new.apk";
		server.setUpdate("1002", 1, url, "Version 2 is out");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The update check runs when MainActivity opens and answers in the background, hence the
		// wait for a dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog may = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2 is out", shadowOf(may).getMessage());
		// Update code 1 keeps the negative button, so the player may skip; code 2 below hides it.
		assertEquals(View.VISIBLE, may.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		may.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent browser = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		server.setUpdate("1002", 2, url, "You must update");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Comparing with the first dialog avoids picking up the old one before the new answer
		// arrives.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != may);
		AlertDialog must = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You must update", shadowOf(must).getMessage());
		assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		must.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(url, nextStarted(main).getDataString());
	}

	@Test
	public void forgetDeviceGivesTheNextGuestANewAccount() throws Exception {
		MainActivity main = signIn("btnGuestLogin", null);
		String first = PassportHelper.model(app).m_uid;
		assertEquals("guest", CometPreferences.getType());
		// Type and password are cleared at once. The server side runs on a ForgetThread, which is
		// joined so the next guest sign-in sees its result.
		CometPassport.model().forgetDevice(main);
		assertEquals("", CometPreferences.getType());
		assertEquals("", CometPreferences.getPassword());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ForgetThread) {
				t.join();
			}
		}
		signIn("btnGuestLogin", null);
		// A different uid shows that the server issued a new guest account.
		assertNotEquals(first, PassportHelper.model(app).m_uid);
	}
}
