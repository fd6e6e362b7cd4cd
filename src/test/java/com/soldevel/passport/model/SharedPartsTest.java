/*
 * Checks helpers shared by the sign-in screens: HTTP posting and its JSON cleanup, saved account
 * preferences, locale and view-scale rules, the bug-report signature, price parsing and the notice
 * and wait-dialog helpers. Each test except the HTTP one first builds a MainActivity through
 * Robolectric.
 */
package com.soldevel.passport.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.soldevel.passport.model.billing.SkuDetails;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SharedPartsTest extends PassportTestBase {
	@Test
	public void httpPostReadsJsonAndTurnsEveryFailureIntoRet1() throws Exception {
		String host = "http://localhost:" + server.port();
		JSONObject ok = HttpHelper.post(host + "/api/signup", "username=erin&password=pw");
		assertEquals(0, ok.getInt("ret"));
		assertEquals("erin", ok.getString("uname"));
		// A path the server does not serve, and next a refused connection to port 1, both come
		// back as a JSON object with ret 1 rather than an exception.
		JSONObject missing = HttpHelper.post(host + "/no/such/path", "");
		assertEquals(1, missing.getInt("ret"));
		assertEquals("@string/ERROR_NETWORD_FAILED", missing.getString("msg"));
		assertEquals(1, HttpHelper.post("http://localhost:1/api/signin", "").getInt("ret"));
		// In this example JsonFilter drops the leading ok and turns the trailing CRLF into one
		// newline.
		assertEquals("{\"ret\":0}\n", HttpHelper.JsonFilter("ok{\"ret\":0}\r\n"));
	}

	@Test
	public void preferencesKeepTheNameWhenThePasswordIsCleared() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		CometPreferences.save("frank", "pw", "", "");
		CometPreferences.saveFacebookID("42");
		assertEquals("fb", CometPreferences.getType());
		// Clearing the password keeps only the name: the password, Facebook id and fb type set
		// above all read back empty.
		CometPreferences.clearPassword();
		assertEquals("frank", CometPreferences.getUsername());
		assertEquals("", CometPreferences.getPassword() + CometPreferences.getFacebookID() + CometPreferences.getType());
		assertFalse(CometPassport.verifyPassword("frank", ""));
	}

	@Test
	public void languageScaleSignatureAndPriceRules() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Locale.KOREA, PassportHelper.GetLang("651014"));
		assertEquals(Locale.TRADITIONAL_CHINESE, PassportHelper.GetLang("999"));
		assertEquals(new Locale("tr", "TR"), PassportHelper.GetLang("640514"));
		CometUtility.setLanguage(main, "kr");
		assertEquals(Locale.KOREA, main.getResources().getConfiguration().locale);
		// A 1008x756 landscape view scales by 0.9 and a 378x1008 portrait view by 0.45.
		assertEquals(0.9, CometUtility.getLandViewScale(1008, 756), 1e-9);
		assertEquals(0.45, CometUtility.getPortViewScale(378, 1008), 1e-9);
		String sig = CometUtility.getBugReportSig(main, "1", "u", 100, "1000", "1", "7");
		assertEquals(32, sig.length());
		// The signature is 32 characters and changes when only the numeric argument goes from 100
		// to 101.
		assertNotEquals(sig, CometUtility.getBugReportSig(main, "1", "u", 101, "1000", "1", "7"));
		SkuDetails sku = new SkuDetails("{\"productId\":\"g1\",\"price\":\"1.99\",\"price_amount_micros\":1990000,"
				+ "\"price_currency_code\":\"USD\"}");
		// getAmount keeps the whole units: 1990000 micros is 1.99, read back as 1.
		assertEquals(1, sku.getAmount());
		assertEquals("USD", sku.getCur());
	}

	@Test
	public void noticesAndTheWaitDialog() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		NotifyWnd.show("hello");
		assertEquals("hello", notice());
		NotifyWnd.showWait("loading");
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		NotifyWnd.hideWait();
		assertFalse(wait.isShowing());
	}
}
