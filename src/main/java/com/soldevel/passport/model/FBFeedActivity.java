/*
 * Hosts a Facebook action chosen by the intent's "type" extra. It can post with image and tags,
 * post with image, make a plain feed post, show a reply view, or log in. In onCreate it first
 * registers itself in CometOptions so the static helpers reach it. It then forwards lifecycle and
 * activity-result callbacks to FacebookHelper and the active Facebook Session. Link, image and
 * tags come from PassportHelper fields, which must be filled before this activity starts; the post
 * text comes from the "message" extra.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

public class FBFeedActivity extends Activity {
	public static long lastClick = 0L;
	private View mRootView;
	private TextView mTView;
	WebDialog requestsDialog = null;

	private View findView(String id, String defType) {
		return findViewById(getIdentifier(id, defType));
	}

	private int getIdentifier(String name, String defType) {
		return getApplicationContext().getResources().getIdentifier(name,
				defType, getPackageName());
	}

	private void setupViews() {
		mRootView = findView("activity_txwy_passport_web", "id");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result back to the active Facebook session so a login started by doLogin can
		// complete in this activity.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CometPreferences reads CometOptions.appActivity, so the field is set before any other
		// work here.
		CometOptions.appActivity = this;
		CometOptions.InviteActivity = this;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("activity_txwy_passport_fbdialog",
				"layout"));
		// The intent must carry extras with a "type" string; without them the type.equals checks
		// throw.
		Bundle bundle = getIntent().getExtras();
		String type = bundle.getString("type");
		String title = bundle.getString("message");
		FacebookHelper.model().onCreate(this, savedInstanceState);
		if (type.equals("tags")) {
			FacebookHelper.model().feedWithImageAndTags(this, PassportHelper.model(this).m_url,
					title, PassportHelper.model(this).m_image, PassportHelper.model(this).m_tags);
		} else if (type.equals("image")) {
			// For "image" a login is requested before the post is made.
			FacebookHelper.model().doLogin(this);
			FacebookHelper.model().feedWithImage(this, PassportHelper.model(this).m_url, title, PassportHelper.model(this).m_image);
		} else if (type.equals("feed")) {
			FacebookHelper.model().feed(this, PassportHelper.model(this).m_url, title);
		}else if (type.equals("Reply")) {
			String tip;
			String url;
			Intent it = getIntent();
			tip = it.getStringExtra("tip"); 
			url = it.getStringExtra("url");
			CometPassport.model().showReply(this, tip,
			url);
		}
		// Checked apart from the chain above. "login" is the only type that stores this activity
		// as CometOptions.FBFeedActivity before logging in.
		if (type.equals("login")) {
			CometOptions.FBFeedActivity = this;
			FacebookHelper.model().doLogin(this);
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	protected void onStart() {
		super.onStart();
		FacebookHelper.model().onStart();
	}

	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
	}
}
