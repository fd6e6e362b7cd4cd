/*
 * Drives the sign-in screens end to end with Robolectric against the local test server: the login
 * screen with its autologin and terms paths, the splash screen's guest sign-in and binding, the
 * registration screen, and the game-side autoLogin call. Sign-ins finish asynchronously, so tests
 * wait with await until signIns holds the expected names, then read saved state back through
 * CometPreferences and PassportHelper.model.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends PassportTestBase {
	/**
	 * Runs the login screen through setup so its views exist and it is resumed; a null intent
	 * gives it no extras.
	 */
	private MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Reads an EditText's current text, found by its resource id name through view.
	 */
	private String text(Activity activity, String id) {
		return ((EditText) view(activity, id)).getText().toString();
	}

	@Test
	public void loginScreenSignsUpAndReportsTheSignIn() throws Exception {
		final MainActivity main = main(null);
		type(main, "editUsername", "alice");
		type(main, "editPassword", "secret");
		tap(main, "signUpBtn");
		await(() -> !signIns.isEmpty());
		assertEquals("alice", signIns.get(0));
		assertTrue(main.isFinishing());
		assertEquals("alice", CometPreferences.getUsername());
		assertEquals("secret", CometPreferences.getPassword());
		// An account with a name and password is saved with an empty type, unlike the fb, guest
		// and qq types other sign-ins store.
		assertEquals("", CometPreferences.getType());
		assertFalse(PassportHelper.model(main).m_isGuest);
	}

	@Test
	public void loginScreenChecksFieldsAndKeepsTypedNames() throws Exception {
		MainActivity main = main(null);
		tap(main, "signBtn");
		assertEquals(main.getString(R("MSG_INPUT_USERNAME")), notice());
		// lastClick is zeroed before each further tap, as every test here does before tapping
		// again.
		main.lastClick = 0;
		type(main, "editUsername", "nobody");
		tap(main, "signBtn");
		assertEquals(main.getString(R("MSG_INPUT_PASSWORD")), notice());
		main.lastClick = 0;
		type(main, "editPassword", "wrong");
		List<String> calls = new ArrayList<String>(); // the screen's lifecycle, as the game's callbacks hear it
		// The proxy records the name of each lifecycle callback invoked on the screen; the sign-in
		// attempt below must not stop it.
		main.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				Application.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> calls.add(method.getName())));
		tap(main, "signBtn");
		assertFalse(calls.contains("onActivityStopped"));
		// Waits for the server's answer to the wrong password to replace the earlier notice; no
		// one is signed in and the screen stays open.
		await(() -> notice().length() > 0 && !notice().equals(main.getString(R("MSG_INPUT_PASSWORD"))));
		assertTrue(signIns.isEmpty());
		assertFalse(main.isFinishing());
		main.lastClick = 0;
		type(main, "editUsername", "other");
		tap(main, "signBtn");

		// the names typed on sign-in fill the drop-down of the next login screen
		MainActivity next = main(null);
		// The drop-down opens as a popup ListView holding the two names tried above; clicking
		// position 1 puts the second, other, in the field.
		tap(next, "bt_dropdown");
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, list.getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("other", text(next, "editUsername"));
	}

	/**
	 * Looks up a string resource id by name in the app package; getIdentifier gives 0 when no such
	 * name exists.
	 */
	private int R(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void autologinUsesTheSavedAccountOrOpensTheSplashScreen() throws Exception {
		Intent auto = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("autologin", true);
		// Each screen gets its own copy of the autologin intent; with nothing saved, autologin
		// opens the splash screen.
		MainActivity first = main(new Intent(auto));
		assertEquals(SplashActivity.class.getName(), nextStarted(first).getComponent().getClassName());

		type(first, "editUsername", "bob");
		type(first, "editPassword", "pw");
		tap(first, "signUpBtn");
		await(() -> signIns.size() == 1);
		// With bob saved, a second autologin screen signs in without taps and fills the name
		// field.
		MainActivity again = main(new Intent(auto));
		await(() -> signIns.size() == 2);
		assertEquals("bob", signIns.get(1));
		assertEquals("bob", text(again, "editUsername"));
	}

	@Test
	public void termsOpenUntilAgreedAndBackOpensSplash() throws Exception {
		// With app id 2405 the login screen opens the terms screen first, and back on the login
		// screen opens splash.
		PassportHelper.model(RuntimeEnvironment.getApplication()).m_appid = "2405";
		MainActivity main = main(null);
		assertEquals(TermsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		tap(terms, "agreeBtn");
		assertTrue(terms.isFinishing());
		// Once terms are agreed, a login screen built in landscape starts no other screen.
		RuntimeEnvironment.setQualifiers("+land");
		MainActivity land = main(null);
		assertEquals(null, nextStarted(land));
	}

	@Test
	public void splashGuestSignInOffersBindingLaterOrNow() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		tap(splash, "btnTxwyGuest");
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent notice = nextStarted(splash);
		assertEquals(GuestNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("guest", CometPreferences.getType());
		// The guest uid is kept to check that the same device gets the same guest account on the
		// next sign-in.
		String guestUid = PassportHelper.model(splash).m_uid;
		GuestNoticeActivity later = Robolectric.buildActivity(GuestNoticeActivity.class, notice).setup().get();
		// Choosing later completes the guest sign-in and closes both the splash and notice
		// screens.
		tap(later, "btnLater");
		assertEquals(1, signIns.size());
		assertTrue(splash.isFinishing() && later.isFinishing());

		// the same device signs in to the same guest account, then binds it to a name
		SplashActivity.lastClick = 0;
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		tap(again, "btnTxwyGuest");
		await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(guestUid, PassportHelper.model(again).m_uid);
		GuestNoticeActivity now = Robolectric.buildActivity(GuestNoticeActivity.class, nextStarted(again)).setup().get();
		tap(now, "btnBind");
		GuestBindActivity bind = Robolectric.buildActivity(GuestBindActivity.class, nextStarted(now)).setup().get();
		// An empty name is refused with a notice before anything is sent.
		tap(bind, "RegsignUpBtn");
		assertEquals(bind.getString(R("MSG_INPUT_USERNAME")), notice());
		GuestBindActivity.lastClick = 0;
		type(bind, "RegeditUsername", "carol");
		type(bind, "RegeditPassword", "pw");
		tap(bind, "RegsignUpBtn");
		await(() -> signIns.size() == 2);
		assertEquals("carol", signIns.get(1));
		// Binding keeps the guest uid but turns the account into a named one.
		assertEquals(guestUid, PassportHelper.model(bind).m_uid);
		assertFalse(PassportHelper.model(bind).m_isGuest);
		assertTrue(now.isFinishing() && bind.isFinishing());
		assertEquals("carol", CometPreferences.getUsername());
	}

	@Test
	public void splashButtonsCloseOrOpenTheirScreens() throws Exception {
		PassportHelper.model(RuntimeEnvironment.getApplication()).m_appid = "2405";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Ten taps on SplashLine open a page whose url carries the app id.
		for (int i = 0; i < 10; i++) {
			tap(splash, "SplashLine");
		}
		assertTrue(nextStarted(splash).getStringExtra("url").contains("/internal/appcheck?appid=2405&"));
		tap(splash, "btnTxwyLogin");
		assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
		assertTrue(splash.isFinishing());

		SplashActivity closing = Robolectric.buildActivity(SplashActivity.class).setup().get();
		closing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(closing.isFinishing());
	}

	@Test
	public void registrationScreenSignsInOrClosesWhenEmpty() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		type(reg, "RegeditUsername", "dave");
		tap(reg, "RegsignInBtn");
		assertEquals(reg.getString(R("MSG_INPUT_PASSWORD")), notice());
		RegActivity.lastClick = 0;
		type(reg, "RegeditPassword", "pw");
		tap(reg, "RegsignUpBtn");
		await(() -> signIns.size() == 1);
		assertEquals("dave", signIns.get(0));
		assertTrue(reg.isFinishing());

		RegActivity.lastClick = 0;
		RegActivity empty = Robolectric.buildActivity(RegActivity.class).setup().get();
		// With both fields empty, sign-in on the registration screen returns RESULT_OK and closes
		// instead of showing a notice.
		tap(empty, "RegsignInBtn");
		assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void gameSignsInAgainWithAutoLoginAsItsFirstCall() throws Exception {
		signIn("signUpBtn", "gina");

		resetSdk(); // the game starts again; its own screen comes first
		// The server answers app 2405's ad request with a delay of 9, which the last wait reads
		// back.
		server.setAd("2405", "http://localhost/ad", 9);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PassportHelper.model(game).m_appid = "2405";
		CometOptions.appActivity = game;
		CometOptions.lang = PassportHelper.GetLang("2405");
		// With only the game's own screen, app id and language set, autoLogin returns true and
		// signs gina in again from saved preferences.
		assertTrue(CometUtility.autoLogin(game));
		await(() -> signIns.size() == 2);
		assertEquals("gina", signIns.get(1));
		await(() -> PassportHelper.model(game).txwy_ad_delay == 9); // the ad request ran through
	}

	@Test
	public void sessionOutlivesTheHelperAndSavedGuestSignsInAgain() throws Exception {
		MainActivity main = main(null);
		CometPreferences.save("", "", "", "guest");
		assertTrue(CometUtility.autoLogin(main));
		await(() -> signIns.size() == 1);
		PassportHelper helper = PassportHelper.model(main);
		String uid = helper.m_uid;
		// Clearing the static mHelper by reflection makes model build a new helper, which must
		// still report the same uid and guest flag.
		java.lang.reflect.Field field = PassportHelper.class.getDeclaredField("mHelper");
		field.setAccessible(true);
		field.set(null, null);
		assertEquals(uid, PassportHelper.model(main).m_uid);
		assertTrue(PassportHelper.model(main).m_isGuest);

	}
}
