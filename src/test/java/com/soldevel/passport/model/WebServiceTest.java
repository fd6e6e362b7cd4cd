package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WebServiceTest extends PassportTestBase {
	/**
	 * Each pay delegate call appends one line; the game delegate records paid or cancelled, the
	 * passport delegate adds its mark.
	 */
	final List<String> pays = new ArrayList<String>();
	GameActivity game;

	/** The game's screen; it keeps what it starts for a result. */
	public static class GameActivity extends Activity {
		final List<Intent> forResult = new ArrayList<Intent>();

		@Override
		public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
			// The intent is kept before super runs, so a test can check it was this screen that
			// started it for result.
			forResult.add(intent);
			super.startActivityForResult(intent, requestCode, options);
		}
	}

	GameActivity game() {
		if (game == null) {
			game = Robolectric.buildActivity(GameActivity.class).setup().get();
			CometOptions.appActivity = game;
		}
		return game;
	}

	final SDKTxwyPassport.PassportPayDelegete passportPay = new SDKTxwyPassport.PassportPayDelegete() {
		public void txwyWillPay(String sku, int amount, String currency, int count) {
		}

		public void txwyDidPay(String sku, int amount, String currency, int count, String mark) {
			pays.add("passport paid " + mark);
		}

		public void txwyPayCancelled(String mark) {
			pays.add("passport cancelled " + mark);
		}
	};

	/** The game's other-pay page: passportThirdPay opens it, its links call back into the SDK. */
	WebViewActivity payPage() {
		// Server id s7 and mark order-1 are the values the Google Play link later passes to
		// InventoryActivity.
		CometPassport.model().passportThirdPay(game(), "s7", 100, 0.99, "order-1", 3, passportPay);
		Intent intent = nextStarted(game());
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The page loads the url passed in the intent's url extra.
		assertEquals(intent.getStringExtra("url"), shadowOf(webView(web)).getLastLoadedUrl());
		return web;
	}

	static WebView webView(Activity web) {
		return (WebView) view(web, "webView");
	}

	static void follow(Activity web, String url) {
		WebView wv = webView(web);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		// The assert fails unless the client takes the link over rather than leaving it to the
		// WebView.
		assertTrue(client.shouldOverrideUrlLoading(wv, url));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void payPageReportsPaymentGooglePlayAndCancel() throws Exception {
		PassportHelper.model(game()).m_pay_delegete = new SDKTxwyPassport.PayDelegete() {
			public void txwyWillPay(String sku, int amount, String currency, int count) {
			}

			public void txwyDidPay(String sku, int amount, String currency, int count) {
				pays.add("paid");
			}

			public void txwyPayCancelled() {
				pays.add("cancelled");
			}
		};
		WebViewActivity web = payPage();
		assertTrue(shadowOf(webView(web)).getLastLoadedUrl().contains("/pay/third?"));
		// The payment callback link closes the page and reports to both delegates, the game's
		// first.
		follow(web, "comet://sdk_payment_callback");
		assertTrue(web.isFinishing());
		assertEquals(List.of("paid", "passport paid "), pays);

		web = payPage();
		// The Google Play link starts InventoryActivity from the game's screen with the server id
		// and mark from passportThirdPay, and closes the page.
		follow(web, "comet://sdk_googleplay_payment");
		Intent store = nextStarted(web);
		assertEquals(store, game().forResult.get(game().forResult.size() - 1)); // the game's screen hears the result
		assertEquals(InventoryActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("s7", store.getStringExtra("svrId"));
		assertEquals("order-1", store.getStringExtra("mark"));
		assertTrue(web.isFinishing());

		// pays still holds the first round's two lines; clearing them lets the close be checked
		// alone.
		pays.clear();
		web = payPage();
		tap(web, "closeBtn");
		assertEquals(List.of("cancelled", "passport cancelled "), pays);
		assertTrue(web.isFinishing());
	}

	@Test
	public void sinaPageSignsInWithTheSidOfItsLink() throws Exception {
		RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
		tap(reg, "RegbtnSinaLogin");
		Intent intent = nextStarted(reg);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		String page = shadowOf(webView(web)).getLastLoadedUrl();
		assertTrue(page.contains("/api/third_page?type=sina&"));
		follow(web, "http://localhost:" + server.port() + "/api_third_signin?sid=abc123");
		await(() -> !signIns.isEmpty());
		assertEquals(List.of("sina_abc123"), signIns);
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	@Test
	public void pageLinksCloseOpenTheBrowserOrLoadInPlace() throws Exception {
		String[] closers = { "comet://sdk_question_callback", "comet://sdk_webview_close" };
		for (String link : closers) {
			WebViewActivity web = payPage();
			follow(web, link);
			assertTrue(link, web.isFinishing());
		}
		WebViewActivity web = payPage();
		// A link carrying sdk_target_outside opens in an ACTION_VIEW intent with the same url.
		follow(web, "http://localhost:1/help?sdk_target_outside=1");
		Intent browser = nextStarted(web);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:1/help?sdk_target_outside=1", browser.getDataString());
		// A mailto link is taken over too, and a plain http link then loads in the same WebView.
		follow(web, "mailto:help@example.com");
		follow(web, "http://localhost:1/next");
		assertEquals("http://localhost:1/next", shadowOf(webView(web)).getLastLoadedUrl());
		assertFalse(web.isFinishing());
		shadowOf(webView(web)).setCanGoBack(true);
		// With history to go back to, back goes back in the WebView once and reports the key as
		// handled.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView(web)).getGoBackInvocations());
		// Only the passport delegate is set: closing reports to it alone
		tap(web, "closeBtn");
		assertEquals(List.of("passport cancelled "), pays);
		// A page opened without "pay" reports nothing on close
		Intent plain = new Intent(game(), WebViewActivity.class).putExtra("url", "http://localhost:1/");
		web = Robolectric.buildActivity(WebViewActivity.class, plain).setup().get();
		tap(web, "closeBtn");
		assertTrue(web.isFinishing());
		assertEquals(1, pays.size());
	}

	static ListView list(Activity services, String id) {
		return (ListView) view(services, id);
	}

	/** Types the question, taps Send and returns the notice that answers it. */
	static String send(PassportActivity services, String text) throws Exception {
		// Counting toasts first lets the wait end only on the notice that this send shows.
		int shown = ShadowToast.shownToastCount();
		type(services, "send_et", text);
		((ViewGroup) view(services, "send_et").getParent()).getChildAt(1).performClick();
		await(() -> ShadowToast.shownToastCount() > shown);
		return notice();
	}

	PassportActivity serviceCenter() throws Exception {
		CometPassport.model().serviceCenter(game());
		// serviceCenter starts its screen asynchronously, so the test waits for the started intent
		// and builds PassportActivity from it.
		await(() -> shadowOf(game()).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(PassportActivity.class, nextStarted(game())).setup().get();
	}

	@Test
	public void serviceCenterSendsQuestionsAndShowsReplies() throws Exception {
		signIn("signUpBtn", "carol");
		CometOptions.serviceCenterHost = "localhost:1"; // only the web page lives there

		PassportActivity services = serviceCenter();
		// A new account starts with no open questions; an empty question is refused with a notice
		// and two real ones are sent.
		assertEquals(0, list(services, "untreated_lv").getAdapter().getCount());
		assertEquals("please write your question first", send(services, ""));
		assertEquals("Your question has been sent", send(services, "My gold is gone"));
		assertEquals("Your question has been sent", send(services, "The shop is closed"));

		// The server answers and resolves question 1, the first one sent, which moves it to the
		// processed list while the second stays open.
		server.reply("1", "We gave it back");
		server.resolve("1");
		services = serviceCenter();
		assertEquals(1, list(services, "untreated_lv").getAdapter().getCount());
		assertEquals(1, list(services, "processed_lv").getAdapter().getCount());
		TextView row = (TextView) list(services, "processed_lv").getChildAt(0)
				.findViewById(services.getResources().getIdentifier("info_tv", "id", services.getPackageName()));
		assertTrue(row.getText().toString().endsWith("My gold is gone"));
		// Tapping a processed question opens another PassportActivity of type services_replies
		// that shows the reply text.
		row.performClick();
		PassportActivity replies = Robolectric.buildActivity(PassportActivity.class, nextStarted(services)).setup().get();
		assertEquals("services_replies", replies.getIntent().getStringExtra("type"));
		assertTrue(((TextView) view(replies, "info_tv")).getText().toString().endsWith("We gave it back"));

		// a star sent as text still lists the item
		String item = "{\"id\":3,\"title\":\"t\",\"time\":\"now\",\"star\":\"4\",\"replies\":[]}";
		Intent sent = new Intent(game(), PassportActivity.class).putExtra("type", "services").putExtra("result",
				"{\"ret\":0,\"data\":{\"resolved\":[" + item + "],\"unresolved\":[" + item + "]}}");
		// Here the screen's lists come from the result extra.
		services = Robolectric.buildActivity(PassportActivity.class, sent).setup().get();
		assertEquals(1, list(services, "processed_lv").getAdapter().getCount());
		assertEquals(1, list(services, "untreated_lv").getAdapter().getCount());
	}

	@Test
	public void rewardsScreenListsTheServersRewards() throws Exception {
		// Both rewards are added for app 1000; the screen fetches them, stores them in
		// m_rewardsArray and lists them in the order added.
		server.addReward("1000", "Like us: 50 gold");
		server.addReward("1000", "Share: 20 gold");
		Intent intent = new Intent(game(), SNSRewardsActivity.class).putExtra("svrId", "s7").putExtra("mark", "m");
		SNSRewardsActivity rewards = Robolectric.buildActivity(SNSRewardsActivity.class, intent).setup().get();
		// The list adapter is set only once the fetch returns, hence the wait.
		await(() -> rewards.getListAdapter() != null);
		assertEquals(2, PassportHelper.model(rewards).m_rewardsArray.length());
		ListAdapter adapter = rewards.getListAdapter();
		assertEquals(2, adapter.getCount());
		TextView title = (TextView) adapter.getView(1, null, rewards.getListView())
				.findViewById(de.txwy.and.ttgj.R.id.com_facebook_picker_title);
		assertEquals("Share: 20 gold", title.getText().toString());
	}
}
