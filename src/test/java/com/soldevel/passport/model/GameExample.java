/*
 * Walks through one session as a game would drive it, against a local PassportServer. It sets the
 * SDK's hosts and app id, installs sign-in and pay delegates that print, and clicks through the
 * splash and login screens. It then seeds two billing products and opens the store. Progress is
 * printed by say(), and the run fails only at the end, after the server is stopped, if the sign-in
 * or the store list is missing.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import passportserver.PassportServer;

/**
 * The game's part, run under Robolectric: mvn -q test -Dtest=GameExample. The game opens the
 * splash screen; the player picks the own account, signs up on the login screen, and the game
 * hears the sign-in; then the game opens the store screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private static void say(String line) {
		System.out.println(line);
	}

	private static void type(Activity screen, String id, String text) {
		((EditText) screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName())))
				.setText(text);
	}

	@Test
	public void playerSignsUpAndOpensTheStore() throws Exception {
		PassportServer server = new PassportServer(0);
		server.start();
		CometOptions.host = CometOptions.payHost = CometOptions.replyHost = CometOptions.serviceCenterHost = "localhost:"
				+ server.port();
		// A one-element array lets the anonymous delegate record the name, since a captured local
		// variable must stay effectively final.
		final String[] signedIn = new String[1];

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		CometOptions.appActivity = game;
		CometOptions.lang = PassportHelper.GetLang("1000");
		PassportHelper helper = PassportHelper.model(game);
		helper.m_appid = "1000";
		helper.m_appkey = "app-key";
		helper.m_signin_delegete = new SDKTxwyPassport.SignInDelegete() {
			public void txwyDidSignIn(String uid, String uname, String sid) {
				signedIn[0] = uname;
				say("game: signed in as " + uname + " (uid " + uid + ")");
			}
		};
		helper.m_passport_delegete = new SDKTxwyPassport.PassportPayDelegete() {
			public void txwyWillPay(String sku, int amount, String currency, int count) {
				say("game: will pay " + sku + " " + amount + " " + currency);
			}

			public void txwyDidPay(String sku, int amount, String currency, int count, String mark) {
				say("game: paid " + sku + " " + amount + " " + currency + " " + mark);
			}

			public void txwyPayCancelled(String mark) {
				say("game: payment cancelled " + mark);
			}
		};

		say("game: opens the splash screen; the player picks the own account");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onTxwyLoginClick(null);
		say("sdk: splash screen closed with result " + Shadows.shadowOf(splash).getResultCode());

		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		say("game: login screen open; the player signs up as player1");
		type(login, "editUsername", "player1");
		type(login, "editPassword", "secret");
		login.onRegClick(null);
		// Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each round so
		// results posted from background threads reach the delegate.
		for (int i = 0; i < 500 && signedIn[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		say("sdk: login screen closed: " + login.isFinishing());

		// Comma-separated product ids the store asks billing about. Each id needs its details put
		// into InAppBillingService below, or it is not listed.
		helper.m_products = "gold100,gold500";
		InAppBillingService.putSkuDetails("{\"productId\":\"gold100\",\"price\":\"1.99\",\"title\":\"100 Gold (Game)\","
				+ "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
		InAppBillingService.putSkuDetails("{\"productId\":\"gold500\",\"price\":\"5.00\",\"title\":\"500 Gold (Game)\","
				+ "\"price_amount_micros\":5000000,\"price_currency_code\":\"USD\"}");
		say("game: opens the store for server 1, mark order-1");
		// The store reads the server id and the mark from these extras; the mark later comes back
		// to the pay delegate.
		InventoryActivity store = Robolectric.buildActivity(InventoryActivity.class,
				new Intent(game, InventoryActivity.class).putExtra("svrId", "1").putExtra("mark", "order-1")).setup().get();
		ListView list = (ListView) store.findViewById(store.getResources().getIdentifier("center_list", "id",
				store.getPackageName()));
		// The count includes the list header, so 3 means both products are shown.
		for (int i = 0; i < 500 && list.getCount() < 3; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Starts after the header rows so that only ChargeBean items are cast.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			InventoryActivity.ChargeBean item = (InventoryActivity.ChargeBean) list.getItemAtPosition(i);
			say("sdk: store lists " + item.mTag + ": " + item.mGet + "for " + item.mPay);
		}
		server.stop();
		if (!"player1".equals(signedIn[0]) || list.getCount() != 3) {
			throw new AssertionError("the example did not run through");
		}
	}
}
