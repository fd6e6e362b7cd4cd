/*
 * Opens a Facebook session, shows the app-request dialog once the session is open, and reports the
 * invited friend ids through FacebookHelper.upload. It registers itself as
 * CometOptions.appActivity and InviteActivity in onCreate. The dialog is built on appActivity and
 * every completion path finishes InviteActivity, so both must refer to this instance. The dialog
 * is dismissed in onStop if one was built.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;

public class FBInviteActivity extends Activity {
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
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.appActivity = this;
		CometOptions.InviteActivity = this;
		setContentView(getIdentifier("activity_txwy_passport_fbdialog",
				"layout"));
		FacebookHelper.model().onCreate(this, savedInstanceState);
		// Passing true allows the login UI to appear. The callback does its work only when the
		// session reports it is opened; other states do nothing here.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState status,
					Exception exception) {
				if (session.isOpened()) {
					Bundle params = new Bundle();
					Bundle bundle = getIntent().getExtras();
					bundle.getString("title");
					bundle.getString("message");
					params.putString("message", "Learn how to make your Android apps social");
					Log.e("testenter", "true2");
					// Built on CometOptions.appActivity, which onCreate set to this activity.
					requestsDialog = (new WebDialog.RequestsDialogBuilder(CometOptions.appActivity, Session.getActiveSession(), params))
							.build();
					requestsDialog
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete(Bundle values, FacebookException error) {
									// A cancel and any other error both just finish the activity
									// without uploading anything.
									if (error != null) {
										if (error instanceof FacebookOperationCanceledException) {
											Log.e("Request failed", "");
											CometOptions.InviteActivity.finish();
										} else {
											Log.e("Request error", "");
											CometOptions.InviteActivity.finish();
										}
									} else {
										// A "request" id is present only when the request was
										// sent; without it the user closed the dialog without
										// sending.
										final String requestId = values
												.getString("request");
										Log.e("Request sent",
												values.toString());
										if (requestId != null) {
											// collect invited friend ids from "to[0]", "to[1]", ...
											final ArrayList<String> myFriends = new ArrayList<String>();
											String temp;
											int index = 0;
											// Reads "to[0]", "to[1]", and so on until a key is
											// missing. The last pass reads null, which is skipped,
											// and ends the loop. Empty ids are skipped but do not
											// stop it. Example: to[0]="a" and to[1]="b" yields [a,
											// b] after reading the missing to[2].
											do {
												temp = values.getString("to["
														+ index + "]");
												if (!TextUtils.isEmpty(temp)) 
												{
													myFriends.add(temp);
												}
												index++;
											} while (temp != null);
											Log.e("Request to", myFriends.toString());
											FacebookHelper.upload("invite", myFriends);
											CometOptions.InviteActivity.finish();
										} else {
											Log.e("Request cancelled", "");
											CometOptions.InviteActivity.finish();
										}
									}
								}
							});
					// If show throws, the error is printed and the activity finishes instead of
					// staying open with no dialog.
					try {
						requestsDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	protected void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
		// requestsDialog stays null until the session has opened, so the check avoids dismissing a
		// dialog that was never built.
		if(null != requestsDialog){
			requestsDialog.dismiss();
		}
	}
}
