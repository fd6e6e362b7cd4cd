package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import passportserver.PassportServer;

/**
 * The game's part, run under Robolectric: mvn -q test -Dtest=GameExample. It opens the login
 * screen with autologin, which shows the splash screen on a first start; the player picks the own
 * account, signs up on the login screen, and the game hears the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void playerSignsUp() throws Exception {
		PassportServer server = new PassportServer(0);
		server.start();
		CometOptions.host = CometOptions.payHost = CometOptions.replyHost = CometOptions.serviceCenterHost = "localhost:"
				+ server.port();
		final String[] signedIn = new String[1];

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PassportHelper helper = PassportHelper.model(game);
		helper.m_appid = "1000";
		helper.m_appkey = "app-key";
		helper.m_signin_delegete = new SDKTxwyPassport.SignInDelegete() {
			public void txwyDidSignIn(String uid, String uname, String sid) {
				signedIn[0] = uname;
				System.out.println("game: signed in as " + uname + " (uid " + uid + ")");
			}
		};
		game.startActivity(new Intent(game, MainActivity.class).putExtra("autologin", true));
		MainActivity login = Robolectric.buildActivity(MainActivity.class,
				Shadows.shadowOf(game).getNextStartedActivity()).setup().get();

		Intent splashIntent = Shadows.shadowOf(login).getNextStartedActivity();
		System.out.println("sdk: first start opens " + splashIntent.getComponent().getShortClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		splash.onTxwyLoginClick(null);

		((EditText) login.findViewById(login.getResources().getIdentifier("editUsername", "id", login.getPackageName())))
				.setText("player1");
		((EditText) login.findViewById(login.getResources().getIdentifier("editPassword", "id", login.getPackageName())))
				.setText("secret");
		login.onRegClick(null);
		for (int i = 0; i < 500 && signedIn[0] == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("sdk: login screen closed: " + login.isFinishing());
		server.stop();
		if (!"player1".equals(signedIn[0])) {
			throw new AssertionError("no sign-in");
		}
	}
}
