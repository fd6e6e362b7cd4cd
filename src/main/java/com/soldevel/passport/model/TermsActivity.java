package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the terms of service until the player agrees. The agreement is stored, so MainActivity
 * stops opening this screen.
 */
public class TermsActivity extends Activity {

	private int getIdentifier(String name, String type) {
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.appActivity = this;
		setContentView(getIdentifier("activity_txwy_passport_terms", "layout"));
	}

	@Override
	public void onResume() {
		super.onResume();
		CometOptions.appActivity = this;
	}

	public void onAgreeClick(View view) {
		CometPreferences.saveAgree();
		setResult(RESULT_OK);
		finish();
	}
}
