/*
 * Shared setup for the SDK's Robolectric tests: one PassportServer per test class. Before each
 * test it builds a fresh PassportHelper, clears the CometOptions activities, points the hosts at
 * that server and zeroes the click throttles. Subclasses drive screens with signIn, type and tap,
 * and wait on background work with await.
 */
package com.soldevel.passport.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import passportserver.PassportServer;

/** Starts the passport server stand-in, points the SDK at it and resets the SDK's state. */
@RunWith(RobolectricTestRunner.class)
public abstract class PassportTestBase {
	static PassportServer server;
	/**
	 * JUnit makes one instance per test, so each test starts with an empty list of names heard by
	 * txwyDidSignIn.
	 */
	final List<String> signIns = new ArrayList<String>();

	@BeforeClass
	public static void startServer() {
		server = new PassportServer(0);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void resetSdk() throws Exception {
		// Clearing the private singleton through reflection makes the model call below build a new
		// helper.
		Field helper = PassportHelper.class.getDeclaredField("mHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		// Activity-typed public fields must be static, since set is called without an instance.
		for (Field f : CometOptions.class.getFields()) {
			if (Activity.class.equals(f.getType())) {
				f.set(null, null);
			}
		}
		CometOptions.lang = null;
		CometOptions.host = CometOptions.payHost = CometOptions.replyHost = CometOptions.serviceCenterHost = "localhost:"
				+ server.port();
		// Zeroing the last-click times lets each test tap at once instead of running into a click
		// throttle such as the 15-second one PaymentTest exercises.
		SplashActivity.lastClick = RegActivity.lastClick = GuestBindActivity.lastClick = 0;
		GuestNoticeActivity.lastClick = InventoryActivity.lastClick = 0;
		PassportHelper game = PassportHelper.model(RuntimeEnvironment.getApplication());
		game.m_appid = "1000";
		game.m_appkey = "key";
		game.m_signin_delegete = new SDKTxwyPassport.SignInDelegete() {
			public void txwyDidSignIn(String uid, String uname, String sid) {
				signIns.add(uname);
			}
		};
	}

	/** Signs in or up on a new login screen and waits for the game to hear it. */
	MainActivity signIn(String button, String name) throws Exception {
		int before = signIns.size();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A null name skips typing, as for the guest button.
		if (name != null) {
			type(main, "editUsername", name);
			type(main, "editPassword", "pw");
		}
		tap(main, button);
		await(() -> signIns.size() > before);
		return main;
	}

	/** Runs the main looper until the condition holds (background requests included). */
	static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 10 seconds. Each round idles the main looper and sleeps 20 ms so
		// background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One last idle runs whatever the final round posted.
		ShadowLooper.idleMainLooper();
	}

	static View view(Activity activity, String id) {
		return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	static void tap(Activity activity, String id) {
		view(activity, id).performClick();
		// Idling after the click runs what the handler posted to the main thread.
		ShadowLooper.idleMainLooper();
	}

	/** The text of the last NotifyWnd notice. */
	static String notice() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
