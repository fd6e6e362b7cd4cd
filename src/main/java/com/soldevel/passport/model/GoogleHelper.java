/*
 * Opens the system account picker limited to Google accounts; once the hosting Activity forwards
 * the result, the chosen account name is used to sign in to the passport.
 */
package com.soldevel.passport.model;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

// Google 登录：用本机的 Google 帐号
public class GoogleHelper {
	/**
	 * Request code that ties the picker's result back to onActivityResult, which ignores every
	 * other code.
	 */
	static final int REQUEST_ACCOUNT = 1001;

	public static void getUsername(Activity ctx) {
		Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null,
				null, null, null);
		ctx.startActivityForResult(intent, REQUEST_ACCOUNT);
	}

	public static void onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK) {
			CometPassport.model().signWithGoogle(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), ctx);
		}
	}
}
