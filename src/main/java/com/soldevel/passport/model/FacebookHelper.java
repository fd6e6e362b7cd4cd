/*
 * Drives Facebook login and sharing around the one active Session. A screen forwards its lifecycle
 * calls here: onCreate sets the app id and restores a saved session, onStart and onStop attach and
 * detach the login callback, and onActivityResult passes results to the session. doLogin opens a
 * session or reuses an open one, fetches the user, saves id and name, and signs in through
 * CometPassport. The feed methods first make sure a session is open, and for photos that publish
 * permission is granted, then post. Success is reported with upload before the screen finishes.
 * m_login and m_ctx tie a pending login to the screen that began it.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Facebook 登录和分享（Facebook SDK 3.x 的 Session）
public class FacebookHelper {
	private static final String TAG = "FacebookHelper";
	private static final String PUBLISH = "publish_actions";
	private static FacebookHelper m_obj = null;

	private Activity m_ctx = null;		// 发起登录的界面
	private boolean m_login = false;	// 会话打开后用 Facebook 帐号登录

	public static FacebookHelper model() {
		if (m_obj == null) {
			m_obj = new FacebookHelper();
		}
		return m_obj;
	}

	// 登录会话的回调，界面可见时挂在当前会话上（onStart / onStop）
	private final Session.StatusCallback m_callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Ignores changes when no login is pending or when the session is no longer the active
			// one, e.g. an old session closing after open replaced it.
			if (!m_login || session != Session.getActiveSession()) {
				return;
			}
			if (state.isOpened()) {
				// m_login is cleared before fetching the user, so a later state change on this
				// session does not start a second sign-in.
				m_login = false;
				requestMe(m_ctx, session);
			} else if (state.isClosed()) {
				m_login = false;
				Log.e(TAG, "login failed: " + exception);
				// 取消或失败时关闭发起登录的 login 界面
				if (m_ctx == CometOptions.FBFeedActivity) {
					m_ctx.finish();
				}
			}
		}
	};

	public void onCreate(Activity ctx, Bundle savedInstanceState) {
		// 界面自己打开的会话（Session.openActiveSession）也用游戏的 Facebook app id
		Settings.setApplicationId(PassportHelper.model(ctx).m_fackbook_app_id);
		// 进程被回收后从界面保存的状态恢复会话
		if (Session.getActiveSession() == null && savedInstanceState != null) {
			Session session = Session.restoreSession(ctx, null, m_callback, savedInstanceState);
			if (session != null) {
				Session.setActiveSession(session);
			}
		}
	}

	public void onStart() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.addCallback(m_callback);
		}
	}

	public void onStop() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(m_callback);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		Session.saveSession(Session.getActiveSession(), outState);
	}

	// 交给当前会话；不是 Facebook 的请求返回 false
	public boolean onActivityResult(Activity ctx, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		return session != null && session.onActivityResult(ctx, requestCode, resultCode, data);
	}

	/**
	 * An already open session goes straight to fetching the user. m_login stays false then, so the
	 * shared callback ignores that session.
	 */
	public void doLogin(Activity ctx) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			requestMe(ctx, session);
			return;
		}
		m_ctx = ctx;
		m_login = true;
		open(ctx, m_callback);
	}

	// 用游戏的 Facebook app id 新建会话，设为当前会话，以读权限打开
	private void open(Activity ctx, Session.StatusCallback callback) {
		// A new session each time replaces any active one, and the old one then fails the
		// active-session check in m_callback.
		Session session = new Session.Builder(ctx)
				.setApplicationId(PassportHelper.model(ctx).m_fackbook_app_id).build();
		Session.setActiveSession(session);
		session.openForRead(new Session.OpenRequest(ctx).setCallback(callback));
	}

	// 取 Facebook 用户，保存后登录
	private void requestMe(final Activity ctx, final Session session) {
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A null user only logs, so no sign-in happens and the screen stays open.
				if (user == null) {
					Log.e(TAG, "me: " + response.getError());
					return;
				}
				// Id and name are saved locally before signWithFbid, because sign skips saving for
				// the fb type.
				CometPreferences.saveFacebookID(user.getId());
				CometPreferences.saveFacebookName(user.getName());
				PassportHelper.model(ctx).m_fb_name = user.getName();
				PassportHelper.model(ctx).fbsession = session;
				CometPassport.model().signWithFbid(user.getId(), user.getName(), ctx);
			}
		}).executeAsync();
	}

	// 会话打开后发布；没有打开的会话先打开一个（不再登录），发照片还要 publish_actions 权限
	private void withSession(final Activity ctx, final boolean publish, final Runnable post) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			// A one-shot callback. It removes itself and re-enters withSession, which now sees an
			// open session and goes on to the permission check or the post.
			Session.StatusCallback callback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
					if (state.isOpened()) {
						session.removeCallback(this);
						withSession(ctx, publish, post);
					} else if (state.isClosed()) {
						session.removeCallback(this);
						// If the session closes instead, the sharing screen is finished.
						ctx.finish();
					}
				}
			};
			if (session != null && session.getState() == SessionState.OPENING && m_login && m_ctx == ctx) {
				// 本界面刚调了 doLogin，等同一个会话打开
				session.addCallback(callback);
			} else {
				// Otherwise a new session is opened, replacing any other active one.
				open(ctx, callback);
			}
		} else if (publish && !session.isPermissionGranted(PUBLISH)) {
			// The permission callback fires once and removes itself before posting or closing.
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(ctx, PUBLISH)
					.setCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							session.removeCallback(this);
							// 拒绝授权时上传会出错，界面随之关闭
							if (state.isOpened()) {
								post.run();
							} else {
								ctx.finish();
							}
						}
					}));
		} else {
			// The session is open with any needed permission, so the post runs right away.
			post.run();
		}
	}

	// 发布完成报给服务器；出错或取消只关闭界面
	private void done(Activity ctx, boolean posted) {
		// Only success is reported, as a "feed" upload with an empty id list. The screen finishes
		// in every case.
		if (posted) {
			upload("feed", new ArrayList<String>());
		}
		ctx.finish();
	}

	public void feed(final Activity ctx, final URL url, final String message) {
		withSession(ctx, false, new Runnable() {
			public void run() {
				WebDialog dialog = new WebDialog.FeedDialogBuilder(ctx, Session.getActiveSession())
						.setLink(url.toString())
						.setDescription(message)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// error is checked first, so values is read only when there is no
								// error. A result without post_id counts as not posted, and
								// nothing is uploaded.
								done(ctx, error == null && values.getString("post_id") != null);
							}
						}).build();
				dialog.show();
			}
		});
	}

	public void feedWithImage(Activity ctx, URL url, String message, Bitmap image) {
		feedWithImageAndTags(ctx, url, message, image, null);
	}

	public void feedWithImageAndTags(final Activity ctx, URL url, final String message, final Bitmap image,
			final JSONArray tags) {
		withSession(ctx, true, new Runnable() {
			public void run() {
				Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								Log.d(TAG, "photo: " + response);
								done(ctx, response.getError() == null);
							}
						});
				// The caption is added to the request's own parameter bundle, which is set back
				// before sending.
				Bundle params = request.getParameters();
				params.putString("caption", message);
				if (tags != null) {
					// [{"tag_uid":"id"},...]
					StringBuilder list = new StringBuilder();
					// Each id is JSON-quoted, e.g. ids a and b give
					// [{"tag_uid":"a"},{"tag_uid":"b"}]. An empty array gives "[]".
					for (int i = 0; i < tags.length(); i++) {
						list.append(i == 0 ? "" : ",").append("{\"tag_uid\":")
								.append(JSONObject.quote(tags.optString(i))).append("}");
					}
					params.putString("tags", "[" + list + "]");
				}
				request.setParameters(params);
				request.executeAsync();
			}
		});
	}

	// 分享或邀请后报给服务器
	public static void upload(String type, ArrayList<String> ids) {
		Context ctx = CometOptions.appActivity;
		// ids are joined with commas and then encoded, e.g. [a, b] becomes "a,b" and then "a%2Cb".
		String post = CometPassport.model().signedPost(ctx) + "&type=" + CometPassport.urlencode(type)
				+ "&ids=" + CometPassport.urlencode(TextUtils.join(",", ids));
		// Posts with appActivity as the context. The server's answer is only logged.
		CometPassport.model().post(ctx, "http://" + CometOptions.getHost() + "/api/fbupload", post,
				new CometPassport.Result() {
					public void onResult(JSONObject json) {
						Log.d(TAG, "fbupload: " + json);
					}
				});
	}
}
