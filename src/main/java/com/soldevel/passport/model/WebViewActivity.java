package com.soldevel.passport.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class WebViewActivity extends Activity {

	/**
	 * Views and resources are resolved by name at runtime, so the layout, the "webView" view and
	 * the "MSG_LOADING" string must exist in the app package.
	 */
	private View findView(String name, String type)
	{
		return findViewById(getIdentifier(name, type));
	}
	
	private int getIdentifier(String name, String type)
	{
		return getApplicationContext().getResources().getIdentifier(name, type, getPackageName());
	}

	private Activity gameActivity; // 打开本页之前的画面

	@Override
	public void finish() {
		// The previous activity is restored only if this page still holds the global slot, so a
		// newer activity that replaced it is not overwritten.
		if (CometOptions.appActivity == this) {
			CometOptions.appActivity = gameActivity;
		}
		super.finish();
	}

	public void onCloseClick(View view) {
		Intent intent = getIntent();
		// The "pay" extra marks a payment page. Closing such a page reports a cancellation to
		// whichever pay and passport delegates are registered, and then finishes.
		Boolean isPay = intent.getExtras().getBoolean("pay",false);
		if(isPay){
			Log.e("close", "sdk txwyPayCancelled start");
			if(PassportHelper.model(CometOptions.appActivity).m_pay_delegete!=null){CometPassport.model().payCancelled();}
			if(PassportHelper.model(CometOptions.appActivity).m_passport_delegete!=null){CometPassport.model().passportPayCancelled("");}
			Log.e("close", "sdk txwyPayCancelled end");
		}
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		NotifyWnd.hideWait();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("activity_txwy_passport_web", "layout"));
		final WebViewActivity activity = this;
		
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		
		WebView webView = (WebView) findView("webView", "id");	
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// The swap happens before showWait, so the loading message below is read through this
		// activity.
		gameActivity = CometOptions.appActivity;
		CometOptions.appActivity = this;
		NotifyWnd.showWait(CometOptions.appActivity.getString(getIdentifier("MSG_LOADING", "string")));
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				NotifyWnd.hideWait();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("notice", "show");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        Uri uri = Uri.parse(url);
		        // The sign-in marker may appear anywhere in the path, and it is checked before any
		        // of the scheme prefixes.
		        if (uri.getPath() != null && uri.getPath().toLowerCase(Locale.CHINESE).indexOf("api_third_signin") != -1) {
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					// finish() runs first, so CometOptions.appActivity is back to the game
					// activity when signWithSid receives it.
					activity.finish();
					CometPassport.model().signWithSid(uri.getQueryParameter("sid"), CometOptions.appActivity);
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					// After finish() this is the restored game activity, and its model supplies
					// the delegates. Both delegates are told the payment succeeded, with empty and
					// zero arguments.
					Activity activity = CometOptions.appActivity;
					Log.e("WebView", "sdk txwyDidPay start");
					if(PassportHelper.model(activity).m_pay_delegete!=null){PassportHelper.model(activity).m_pay_delegete.txwyDidPay("", 0, "", 0);}
					if(PassportHelper.model(activity).m_passport_delegete!=null){PassportHelper.model(activity).m_passport_delegete.txwyDidPay("", 0, "", 0, "");}
					Log.e("WebView", "sdk txwyDidPay end");
					
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
					Intent intent = new Intent();
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_googleplay_payment") == 0) {
					// The purchase screen is started from gameActivity with request code 1, so its
					// result goes to the game and not to this closing page. The server id and mark
					// are read before finish() swaps the global activity.
					Intent intent = new Intent(gameActivity, InventoryActivity.class);
					intent.putExtra("svrId", PassportHelper.model(CometOptions.appActivity).m_serverId);
					intent.putExtra("mark", PassportHelper.model(CometOptions.appActivity).m_mark);
					gameActivity.startActivityForResult(intent, 1);
					activity.finish();
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
					activity.finish();
					
				} else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
					// A link containing sdk_target_outside anywhere in the URL opens in the
					// external browser, and this page stays open.
					CometPassport.startBrower(CometOptions.appActivity, uri);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

		});
		String url = bundle.getString("url");
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebView webView = (WebView) findView("webView", "id");	
		// Back steps through the page history first and only falls through to the default
		// handling, which closes the activity, when there is no history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) { // 表示按返回键
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
