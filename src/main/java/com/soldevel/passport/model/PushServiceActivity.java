/*
 * Opens the app's own launch screen when the package has one, then finishes at once, so this
 * screen never shows itself.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// 点了通知：把游戏带回前台
public class PushServiceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent game = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (game != null) {
			startActivity(game);
		}
		finish();
	}
}
