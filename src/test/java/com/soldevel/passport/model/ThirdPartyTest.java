/*
 * Tests the QQ, Google, Sina-page and Facebook sign-ins and the Facebook login, reply, invite and
 * feed screens through Robolectric and the local server. resetThirdParty runs before each test so
 * no QQ account, active Facebook session or automatic event flushing carries over, and it fixes
 * the Facebook app id that sessions are built with. Sign-ins are awaited since they complete
 * asynchronously, and ShadowLooper.idleMainLooper runs posted work after a simulated activity
 * result.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.AppEventsLogger;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.tencent.tauth.Tencent;

import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ThirdPartyTest extends PassportTestBase {
	@Before
	public void resetThirdParty() {
		Tencent.setAccount(null);
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		if (Session.getActiveSession() != null) {
			// Closing and clearing token data before dropping the session keeps one test's login
			// from reaching the next.
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
		PassportHelper.model(RuntimeEnvironment.getApplication()).m_fackbook_app_id = "5550001";
	}

	@After
	public void clearQqAccount() {
		Tencent.setAccount(null);
	}

	private MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void qqButtonSignsInOnlyTheSetAccount() throws Exception {
		// With app 1424 and no QQ account set, the QQ button leaves the login screen open and
		// signs no one in.
		PassportHelper.model(RuntimeEnvironment.getApplication()).m_appid = "1424";
		MainActivity main = main(null);
		tap(main, "btnQQLogin");
		assertFalse(main.isFinishing());

		Tencent.setAccount("openid7");
		// Once an account is set, the splash QQ button signs in as qq_ plus the openid and closes
		// both screens, the login screen from above included.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		tap(splash, "btnQQLogin");
		await(() -> signIns.size() == 1);
		assertEquals(Arrays.asList("qq_openid7"), signIns);
		assertTrue(splash.isFinishing() && main.isFinishing());
		assertEquals("qq", CometPreferences.getType());
	}

	@Test
	public void googleButtonPicksTheDeviceAccount() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		tap(splash, "btnGoogleLogin");
		// The button starts the device account picker for result and stays disabled until a result
		// arrives, whether a cancel or a chosen account.
		IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(GoogleHelper.REQUEST_ACCOUNT, picker.requestCode);
		assertFalse(view(splash, "btnGoogleLogin").isEnabled());
		shadowOf(splash).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertTrue(view(splash, "btnGoogleLogin").isEnabled());

		SplashActivity.lastClick = 0;
		tap(splash, "btnGoogleLogin");
		shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "x@gmail.com"));
		assertTrue(view(splash, "btnGoogleLogin").isEnabled());
		await(() -> signIns.size() == 1);
		// The chosen account name signs in with a google_ prefix.
		assertEquals(Arrays.asList("google_x@gmail.com"), signIns);
		assertEquals("google", CometPreferences.getType());
	}

	@Test
	public void sinaButtonSignsInFromTheThirdPage() throws Exception {
		MainActivity main = main(null);
		tap(main, "btnSinaLogin");
		Intent page = nextStarted(main);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		// The page url starts with the server's third_page path, with type sina and app id 1000.
		assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/api/third_page?type=sina&appid=1000&"));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		WebView webView = (WebView) view(web, "webView");
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// When the page navigates to api_third_signin, the page's WebViewClient signs in with the
		// sid from that link, here as sina_s42.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				"http://localhost:" + server.port() + "/api_third_signin?sid=s42");
		await(() -> signIns.size() == 1);
		assertEquals(Arrays.asList("sina_s42"), signIns);
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertTrue(web.isFinishing() && main.isFinishing());
	}

	@Test
	public void savedFacebookIdAutoSignsInExceptForTheFacebookOnlyGame() throws Exception {
		main(null);
		// A saved Facebook id alone lets the autologin screen sign in as fb_ plus that id.
		CometPreferences.saveFacebookID("123");
		Intent auto = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("autologin", true);
		main(new Intent(auto));
		await(() -> signIns.size() == 1);
		assertEquals(Arrays.asList("fb_123"), signIns);
		assertEquals("fb", CometPreferences.getType());

		// app 1443 asks Facebook again instead of trusting the saved id
		PassportHelper.model(RuntimeEnvironment.getApplication()).m_appid = "1443";
		main(new Intent(auto));
		// Here the check is only that a session was left opening.
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
	}

	@Test
	public void facebookButtonOpensASessionUntilCancelled() throws Exception {
		MainActivity main = main(null);
		tap(main, "btnFacebook");
		Session session = Session.getActiveSession();
		assertEquals(SessionState.OPENING, session.getState());
		// The session is built with the app id fixed in resetThirdParty.
		assertEquals("5550001", session.getApplicationId());
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Login runs in the Facebook LoginActivity, started for result with the session's default
		// request code, and the button stays disabled meanwhile.
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, login.requestCode);
		assertFalse(view(main, "btnFacebook").isEnabled());

		shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		// Idling the main looper runs the work posted by the cancel result; after it the session
		// is closed, the button enabled and no one signed in.
		ShadowLooper.idleMainLooper();
		assertTrue(session.isClosed());
		assertTrue(view(main, "btnFacebook").isEnabled());
		assertTrue(signIns.isEmpty());
	}

	private FBFeedActivity facebookLoginScreen() {
		// Opens FBFeedActivity in login mode with the language set; building it opens a Facebook
		// session at once.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBFeedActivity.class).putExtra("type", "login");
		CometOptions.lang = PassportHelper.GetLang("1000"); // set by the game that opens it
		FBFeedActivity screen = Robolectric.buildActivity(FBFeedActivity.class, intent).setup().get();
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
		return screen;
	}

	@Test
	public void facebookLoginScreenClosesOnSignInOrCancel() throws Exception {
		FBFeedActivity signed = facebookLoginScreen();
		// Signing in by Facebook id while the screen is open closes it.
		CometPassport.model().signWithFbid("888", "Finn", signed);
		await(() -> signIns.size() == 1);
		assertTrue(signed.isFinishing());

		FBFeedActivity cancelled = facebookLoginScreen();
		IntentForResult login = shadowOf(cancelled).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Cancelling Facebook login also closes the screen, with no further sign-in.
		shadowOf(cancelled).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		ShadowLooper.idleMainLooper();
		assertTrue(cancelled.isFinishing());
		assertEquals(1, signIns.size());
	}

	@Test
	public void replyScreenShowsTheTipAndOpensThePage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBFeedActivity.class).putExtra("type", "Reply")
				.putExtra("tip", "Staff answered you").putExtra("url", "http://localhost/reply");
		FBFeedActivity feed = Robolectric.buildActivity(FBFeedActivity.class, intent).setup().get();
		assertEquals("Staff answered you", notice());
		Intent page = nextStarted(feed);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://localhost/reply", page.getStringExtra("url"));
		assertTrue(feed.isFinishing());
	}

	// a signed-in player with an open Facebook session
	private void signedInWithFacebook() throws Exception {
		MainActivity main = main(null);
		CometPassport.model().signWithFbid("777", "Fay", main);
		await(() -> signIns.size() == 1);
		// The session is opened directly from a test-user token valid for one hour (3600000 ms)
		// with the public_profile permission and no callback, then made active.
		Session session = new Session.Builder(main).setApplicationId("5550001").build();
		session.open(AccessToken.createFromExistingAccessToken("token1", new Date(System.currentTimeMillis() + 3600000L),
				null, AccessTokenSource.TEST_USER, Arrays.asList("public_profile")), null);
		Session.setActiveSession(session);
	}

	@Test
	public void inviteUploadsTheInvitedIds() throws Exception {
		signedInWithFacebook();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBInviteActivity.class).putExtra("title", "t")
				.putExtra("message", "m");
		FBInviteActivity invite = Robolectric.buildActivity(FBInviteActivity.class, intent).setup().get();
		// The requests dialog is created asynchronously, so the test waits for it before
		// completing it by hand.
		await(() -> invite.requestsDialog != null);
		Bundle values = new Bundle();
		values.putString("request", "r1");
		// The dialog reports invited ids as to[0], to[1] and so on; the server is expected to hold
		// them in that order under the player's uid.
		values.putString("to[0]", "111");
		values.putString("to[1]", "222");
		invite.requestsDialog.getOnCompleteListener().onComplete(values, null);
		assertTrue(invite.isFinishing());
		String uid = PassportHelper.model(invite).m_uid;
		await(() -> !server.invites(uid).isEmpty());
		assertEquals(Arrays.asList("111", "222"), server.invites(uid));
	}

	@Test
	public void feedPostMarksThePlayerShared() throws Exception {
		signedInWithFacebook();
		PassportHelper.model(RuntimeEnvironment.getApplication()).m_url = new URL("http://localhost/game");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBFeedActivity.class).putExtra("type", "feed")
				.putExtra("message", "Play with me");
		FBFeedActivity feed = Robolectric.buildActivity(FBFeedActivity.class, intent).setup().get();
		// The feed dialog is the latest dialog shown; completing it with a post id finishes the
		// screen.
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		Bundle values = new Bundle();
		values.putString("post_id", "p1");
		dialog.getOnCompleteListener().onComplete(values, null);
		assertTrue(feed.isFinishing());
		await(() -> { // asks again until the feed's own report has reached the server
			CometPassport.model().getShare("1", feed);
			return CometPreferences.getIsShared();
		});
	}
}
