/*
 * Hosts the login screen. onCreate inflates a layout looked up by resource name, sizes and
 * positions its controls in proportion to the screen, and loads a comma-joined list of past
 * usernames into a drop-down popup. onStart fills the fields from saved preferences, shows social
 * buttons according to CometOptions.lang, may run an automatic sign-in from the launching intent's
 * "autologin" extra, and may open TermsActivity. Click handlers share a three-second debounce
 * through lastClick and hand sign-in to CometPassport, FacebookHelper, GoogleHelper or QqHelper.
 * The activity registers itself in CometOptions when constructed, in onCreate and in onResume.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldevel.passport.sdk.SDKTxwyPassportEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Listens for clicks on the drop-down arrow and for item picks in the username popup; the other
 * on...Click methods take a View but are not registered anywhere in this class.
 */
public class MainActivity extends Activity implements View.OnClickListener,
		AbstractSpinerAdapter.IOnItemSelectListener {

	/**
	 * Time of the last accepted click in whole seconds since the epoch, not milliseconds; the
	 * starting zero lets the first click through.
	 */
	public long lastClick = 0;

	/**
	 * Registers the instance in CometOptions before any lifecycle callback runs.
	 */
	public MainActivity() {
		CometOptions.appActivity = this;
		CometOptions.mainActivity = this;
	}

	/**
	 * Resolves the id by name through getIdentifier, which gives 0 when the name is not in the
	 * package's resources.
	 */
	private View findView(String name, String type) {
		return findViewById(getIdentifier(name, type));
	}

	private int getIdentifier(String name, String type) {
		return getApplicationContext().getResources().getIdentifier(name, type,
				getPackageName());
	}

	/**
	 * Debounce shared by the click handlers. A click within three seconds of the last accepted one
	 * returns false and leaves lastClick unchanged, so repeated taps don't extend the wait.
	 * Example: accepted at second 100, a tap at 102 gives diff 2 and is rejected, a tap at 103 is
	 * accepted and stores 103. Both values are truncated to seconds, so the real gap can be just
	 * over two seconds.
	 */
	private boolean checkLastClickTime() {
		boolean result = true;
		long cur = System.currentTimeMillis() / 1000;
		long diff = cur - lastClick;
		if (diff < 3) {
			result = false;
		} else {
			lastClick = cur;
		}
		return result;
	}

	/**
	 * Points CometOptions.appActivity back at this activity each time it returns to the
	 * foreground; mainActivity is set only by the constructor.
	 */
	public void onResume() {
		super.onResume();
		CometOptions.appActivity = this;
	}

	/**
	 * Chooses the layout by comparing the display's pixel width and height; a square screen counts
	 * as portrait.
	 */
	private void resetView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > dm.heightPixels) {
			landView();
		} else {
			portView();
		}
	}

	//竖屏布局
	private void portView() {
		// Portrait sizing scales each width against 720 and each height against 1184. On a
		// 1080x1776 screen the sign button becomes 1080*308/720 = 462 by 1776*82/1184 = 123
		// pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each lookup is cast and dereferenced with no null check, so the layout must contain
		// every one of these ids; only back_btn is checked.
		Button btnSign = (Button) findView("signBtn", "id");
		Button btnSignUp = (Button) findView("signUpBtn", "id");
		Button btnQQ = (Button) findView("btnQQLogin", "id");
		Button btnSina = (Button) findView("btnSinaLogin", "id");
		Button btnFacebook = (Button) findView("btnFacebook", "id");
		Button btnGoogle = (Button) findView("btnGoogle", "id");
		EditText txtUsername = (EditText) findView("editUsername", "id");
		EditText txtPassword = (EditText) findView("editPassword", "id");
		RelativeLayout viewLogin = (RelativeLayout) findView("loginForm", "id");
		
		//背景到左边的距离
		int loginFormLeft = dm.widthPixels * 14 / 720;
		//背景到顶部的距离
		int btnSignUpTop = dm.heightPixels * 245 / 1184;
		//背景到左右两边按钮的距离
		int btnSignMargin = dm.widthPixels * 24 / 1184;
		//各种输入框左右边距
		int txtMarginleft = dm.widthPixels * 14 / 720;
		// Int arithmetic multiplies before dividing, so 1080*20/720 gives exactly 30, and other
		// widths truncate toward zero.
		int txtMarginright = dm.widthPixels * 20 / 720;
		//userName按钮距顶部距离
		int txtUsernameMarginTop = dm.heightPixels * 22 / 1184;
		//password按钮距顶部距离
		int txtPasswordMarginTop = dm.heightPixels * 124 / 1184;
		//qq到左边距
		int btnQQMarginLeft = dm.heightPixels * 40 / 1184;
		//qq google ...
		int btnSocialMarginTop = dm.heightPixels * 20 / 1184;

		//各个按钮长宽设置

		btnSign.getLayoutParams().width = (int) (dm.widthPixels * 308 * 1.0 / 720);
		// The 1.0 factor makes the division happen in double arithmetic, and the cast then
		// truncates the result.
		btnSign.getLayoutParams().height = (int) (dm.heightPixels * 82 * 1.0 / 1184);
		btnSignUp.getLayoutParams().width = (int) (dm.widthPixels * 206 * 1.0 / 720);
		btnSignUp.getLayoutParams().height = (int) (dm.heightPixels * 82 * 1.0 / 1184);
		btnQQ.getLayoutParams().width = (int) (dm.widthPixels * 460 * 1.0 / 720);
		btnQQ.getLayoutParams().height = (int) (dm.heightPixels * 76 * 1.0 / 1184);
		btnSina.getLayoutParams().width = (int) (dm.widthPixels * 267 * 1.0 / 720);
		btnSina.getLayoutParams().height = (int) (dm.heightPixels * 81 * 1.0 / 1184);
		btnFacebook.getLayoutParams().width = (int) (dm.widthPixels * 267 * 1.0 / 720);
		btnFacebook.getLayoutParams().height = (int) (dm.heightPixels * 81 * 1.0 / 1184);
		btnGoogle.getLayoutParams().width = (int) (dm.widthPixels * 267 * 1.0 / 720);
		btnGoogle.getLayoutParams().height = (int) (dm.heightPixels * 81 * 1.0 / 1184);
		viewLogin.getLayoutParams().width = (int) (dm.widthPixels * 554 * 1.0 / 720);
		viewLogin.getLayoutParams().height = (int) (dm.heightPixels * 350 * 1.0 / 1184);
		txtUsername.getLayoutParams().width = (int) (dm.widthPixels * 514 * 1.0 / 720);
		txtUsername.getLayoutParams().height = (int) (dm.heightPixels * 88 * 1.0 / 1184);
		// setTextSize with one argument takes scaled pixels, so the value 18 is multiplied by
		// width/720 on top of the device density; a 1440-wide screen gives 36.
		txtUsername.setTextSize( 18 * dm.widthPixels / 720);
		txtPassword.getLayoutParams().width = (int) (dm.widthPixels * 514 * 1.0 / 720);
		txtPassword.getLayoutParams().height = (int) (dm.heightPixels * 88 * 1.0 / 1184);
		txtPassword.setTextSize( 18 * dm.widthPixels / 720);

		//各个按钮准备好了咱们设置位置啦
		//注册
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) btnSignUp.getLayoutParams();
		// Sign-up sits at the left of the form, and its right margin takes the rest of the form
		// width, so left margin, button width and right margin add up to the form width. This
		// reads the widths set above, so it must follow the sizing block.
		mParams.leftMargin = btnSignMargin;
		mParams.topMargin = btnSignUpTop;
		mParams.rightMargin = viewLogin.getLayoutParams().width
				- btnSignUp.getLayoutParams().width
				- btnSignMargin;
		
		//登陆
		mParams = (ViewGroup.MarginLayoutParams) btnSign.getLayoutParams();
		// Mirror of sign-up, pushing the sign button to the form's right edge. On 1080x1776 the
		// form is 831 wide and btnSignMargin is 1080*24/1184 = 21, so leftMargin = 831 - 462 - 21
		// = 348.
		mParams.leftMargin = viewLogin.getLayoutParams().width
				- btnSign.getLayoutParams().width
				- btnSignMargin;
		mParams.topMargin = btnSignUpTop;
		mParams.rightMargin = btnSignMargin;
		
		//整个背景
		mParams = (ViewGroup.MarginLayoutParams) viewLogin.getLayoutParams();
		mParams.leftMargin = loginFormLeft;

		//Username
		mParams = (ViewGroup.MarginLayoutParams) txtUsername.getLayoutParams();
		mParams.topMargin = txtUsernameMarginTop;
		mParams.leftMargin = txtMarginleft;
		mParams.rightMargin = txtMarginright;
		

		//password
		mParams = (ViewGroup.MarginLayoutParams) txtPassword.getLayoutParams();
		mParams.topMargin = txtPasswordMarginTop;
		mParams.leftMargin = txtMarginleft;
		mParams.rightMargin = txtMarginright;

		//facebook
		mParams = (ViewGroup.MarginLayoutParams) btnFacebook.getLayoutParams();
		mParams.leftMargin = loginFormLeft;
		mParams.topMargin = btnSocialMarginTop;

		//google
		mParams = (ViewGroup.MarginLayoutParams) btnGoogle.getLayoutParams();
		// Facebook and Google share one width, so this offset of one button width plus
		// btnSignMargin puts Google just right of Facebook.
		mParams.leftMargin = btnGoogle.getLayoutParams().width + loginFormLeft + btnSignMargin;
		mParams.topMargin = btnSocialMarginTop;

		//qq
		mParams = (ViewGroup.MarginLayoutParams) btnQQ.getLayoutParams();
		mParams.leftMargin = loginFormLeft + btnQQMarginLeft;
		mParams.topMargin = btnSocialMarginTop;

		//sina
		mParams = (ViewGroup.MarginLayoutParams) btnSina.getLayoutParams();
		// Sina gets the same left offset as Google; onStart leaves Sina invisible in both language
		// branches.
		mParams.leftMargin = btnSina.getLayoutParams().width + loginFormLeft + btnSignMargin;
		mParams.topMargin = btnSocialMarginTop;



		// Only back_btn is checked for null, so the layout may leave it out.
		ImageView back_btn = (ImageView) findView("back_btn", "id");
		if (back_btn != null) {
			back_btn.getLayoutParams().width = (int) (dm.widthPixels * 76 * 1.0 / 720);
			back_btn.getLayoutParams().height = (int) (dm.heightPixels * 76 * 1.0 / 1184);
		}
	}

	
	//横屏布局
	private void landView() {
		// Landscape sizing uses 1008 as the width reference and 756 as the height reference. On a
		// 1920x1080 screen the form is 1920*554/1008 = 1055 wide and 1080*350/756 = 500 tall.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Button btnSign = (Button) findView("signBtn", "id");
		Button btnSignUp = (Button) findView("signUpBtn", "id");
		Button btnQQ = (Button) findView("btnQQLogin", "id");
		Button btnSina = (Button) findView("btnSinaLogin", "id");
		Button btnFacebook = (Button) findView("btnFacebook", "id");
		Button btnGoogle = (Button) findView("btnGoogle", "id");
		EditText txtUsername = (EditText) findView("editUsername", "id");
		EditText txtPassword = (EditText) findView("editPassword", "id");
		RelativeLayout viewLogin = (RelativeLayout) findView("loginForm", "id");
		
		//背景到左边距
		int loginFormLeft = (int) (dm.widthPixels * 270 * 1.0 / 1008);

		//背景到注册登陆上部距离
		int btnSignUpTop = (int) (dm.heightPixels * 245 * 1.0 / 756);
		//背景到注册登陆左右距离
		int btnSignMargin = (int) (dm.widthPixels * 24 * 1.0 / 756);

		//约束文本框
		int txtMarginleft = (int) (dm.widthPixels * 14 * 1.0 / 1008);
		int txtMarginright = (int) (dm.widthPixels * 20 * 1.0 / 1008);
		//用户名密码上部距离
		int txtUsernameMarginTop = (int) (dm.heightPixels * 24 * 1.0 / 756);
		int txtPasswordMarginTop = (int) (dm.heightPixels * 130 * 1.0 / 756);
		//第三方登陆上部距离
		int btnSocialMarginTop = (int) (dm.heightPixels * 370 * 1.0 / 756);
		//qq到左边距
		int btnQQMarginLeft = (int) (dm.heightPixels * 80 * 1.0 / 756);

		//设置大小
		//注册登陆
		btnSign.getLayoutParams().width = dm.widthPixels * 308 / 1008;
		btnSign.getLayoutParams().height = dm.heightPixels * 92 / 756;
		btnSignUp.getLayoutParams().width = dm.widthPixels * 170 / 1008;
		btnSignUp.getLayoutParams().height = dm.heightPixels * 92 / 756;
		//第三方登陆
		btnQQ.getLayoutParams().width = dm.widthPixels * 420 / 1008;
		btnQQ.getLayoutParams().height = dm.heightPixels * 76 / 756;
		btnSina.getLayoutParams().width = dm.widthPixels * 245 / 1008;
		btnSina.getLayoutParams().height = dm.heightPixels * 81 / 756;
		btnFacebook.getLayoutParams().width = dm.widthPixels * 245 / 1008;
		btnFacebook.getLayoutParams().height = dm.heightPixels * 81 / 756;
		btnGoogle.getLayoutParams().width = dm.widthPixels * 245 / 1008;
		btnGoogle.getLayoutParams().height = dm.heightPixels * 81 / 756;
		//背景
		viewLogin.getLayoutParams().width = dm.widthPixels * 554 / 1008;
		viewLogin.getLayoutParams().height = dm.heightPixels * 350 / 756;
		//输入大小
		txtUsername.getLayoutParams().width = dm.widthPixels * 514 / 1008;
		txtUsername.getLayoutParams().height = dm.heightPixels * 88 / 756;
		// With the 1920-wide example the text size is 15*1920/1008 = 28 scaled pixels after int
		// truncation.
		txtUsername.setTextSize( 15 * dm.widthPixels / 1008);
		txtPassword.getLayoutParams().width = dm.widthPixels * 514 / 1008;
		txtPassword.getLayoutParams().height = dm.heightPixels * 88 / 756;
		txtPassword.setTextSize( 15 * dm.widthPixels / 1008);

		//设置属性
		//注册
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) btnSignUp.getLayoutParams();
		mParams.leftMargin = btnSignMargin;
		mParams.topMargin = btnSignUpTop;
		mParams.rightMargin = viewLogin.getLayoutParams().width
				- btnSignUp.getLayoutParams().width
				- btnSignMargin;
		//登陆
		mParams = (ViewGroup.MarginLayoutParams) btnSign.getLayoutParams();
		mParams.leftMargin = viewLogin.getLayoutParams().width
				- btnSign.getLayoutParams().width
				- btnSignMargin;
		mParams.topMargin = btnSignUpTop;
		mParams.rightMargin = btnSignMargin;
		//整个背景
		mParams = (ViewGroup.MarginLayoutParams) viewLogin.getLayoutParams();
		mParams.leftMargin = loginFormLeft;

		//用户名
		mParams = (ViewGroup.MarginLayoutParams) txtUsername.getLayoutParams();
		mParams.topMargin = txtUsernameMarginTop;
		mParams.leftMargin = txtMarginleft;
		mParams.rightMargin = txtMarginright;
		//密码
		mParams = (ViewGroup.MarginLayoutParams) txtPassword.getLayoutParams();
		mParams.topMargin = txtPasswordMarginTop;
		mParams.leftMargin = txtMarginleft;
		mParams.rightMargin = txtMarginright;

		//facebook
		mParams = (ViewGroup.MarginLayoutParams) btnFacebook.getLayoutParams();
		// In landscape the social row also adds txtMarginleft to its left offset, which portrait
		// does not.
		mParams.leftMargin = loginFormLeft + txtMarginleft;
		mParams.topMargin = btnSocialMarginTop;

		//google
		mParams = (ViewGroup.MarginLayoutParams) btnGoogle.getLayoutParams();
		mParams.leftMargin = loginFormLeft + txtMarginleft + btnGoogle.getLayoutParams().width + btnSignMargin;
		mParams.topMargin = btnSocialMarginTop;

		//qq
		mParams = (ViewGroup.MarginLayoutParams) btnQQ.getLayoutParams();
		mParams.leftMargin = loginFormLeft + btnQQMarginLeft;
		mParams.topMargin = btnSocialMarginTop;

		//sina
		mParams = (ViewGroup.MarginLayoutParams) btnSina.getLayoutParams();
		mParams.leftMargin = loginFormLeft + btnSina.getLayoutParams().width + btnSignMargin;
		mParams.topMargin = btnSocialMarginTop;

		ImageView back_btn = (ImageView) findView("back_btn", "id");
		if (back_btn != null) {
			back_btn.getLayoutParams().width = dm.widthPixels * 70 / 1008;
			back_btn.getLayoutParams().height = dm.heightPixels * 70 / 756;
		}
	}

	/**
	 * Runs on every start, so saved credentials, button visibility and the terms check are applied
	 * again each time the activity becomes visible.
	 */
	protected void onStart() {
		super.onStart();

		//设置logo
		if (CometOptions.logoSrcId > 0) {
			ImageView logo = (ImageView) findView("imageLogo", "id");
			logo.setImageDrawable(getResources().getDrawable(
					CometOptions.logoSrcId));

		}
		// Only an empty sign-in type restores the saved username and password into the fields;
		// types such as fb or guest leave the fields untouched.
		if (CometPreferences.getType().equals("")) {
			((EditText) findView("editUsername", "id")).setText(CometPreferences.getUsername());
			((EditText) findView("editPassword", "id")).setText(CometPreferences.getPassword());
		}
		// When lang is Locale.CHINA only QQ is shown; otherwise only Facebook and Google are.
		// Hidden buttons use INVISIBLE, so they still take up their space.
		if (CometOptions.lang == Locale.CHINA) {
			((Button) findView("btnFacebook", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("btnGoogle", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("btnQQLogin", "id")).setVisibility(View.VISIBLE);
			((Button) findView("btnSinaLogin", "id")).setVisibility(View.INVISIBLE);
		} else {
			((Button) findView("btnFacebook", "id")).setVisibility(View.VISIBLE);
			((Button) findView("btnGoogle", "id")).setVisibility(View.VISIBLE);
			((Button) findView("btnQQLogin", "id")).setVisibility(View.INVISIBLE);
			((Button) findView("btnSinaLogin", "id")).setVisibility(View.INVISIBLE);
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extra is removed before trying, so a later onStart on the same intent doesn't sign
		// in again. When autoLogin returns true, the rest of onStart is skipped, including the
		// terms check and FacebookHelper.onStart.
		if (bundle != null && bundle.getBoolean("autologin", false)
				&& isAutoLogin) {
			intent.removeExtra("autologin");
			if (autoLogin()) {
				return;
			}
		}

		// setClass changes the activity's own launch intent, so its extras go along to
		// TermsActivity, which is started with the same request code 1 as the other screens here.
		if (GameInfo.getIsTerms(PassportHelper.model(this).m_appid)
				&& !CometPreferences.getAgree()) {

			intent.setClass(this, TermsActivity.class);
			startActivityForResult(intent, 1);
		}

		FacebookHelper.model().onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CometOptions.lang = PassportHelper.GetLang(PassportHelper
				.model(this).m_appid);
		// requestWindowFeature has to come before setContentView; Android rejects a feature
		// request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(getIdentifier("activity_txwy_passport_main", "layout"));
		final FrameLayout layout = (FrameLayout) findView("mainLayout", "id");
		// Tapping the background hides the soft keyboard.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);

			}
		});
		// This class never writes the autologin key into the saved state; the only code that gets
		// that bundle is FacebookHelper, through onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.getBoolean("autologin", false)
				&& isAutoLogin) {
			InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// resetView finds every control by id, so it needs the content view already set.
		resetView();

		FacebookHelper.model().onCreate(this, savedInstanceState);
		new UpdateCheckTask(this).start();

		CometOptions.appActivity = this;
		CometOptions.lang = PassportHelper.GetLang(PassportHelper
				.model(this).m_appid);
		// Runs after resetView; it reads saved usernames and builds the popup.
		setupViews();
	}

	private View mRootView;
	private TextView mTView;
	private ImageButton mBtnDropDown;

	//accountlist
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Filled once in setupViews. Names that onSaveContent stores later reach the preferences but
	 * not this list until setupViews runs again in a new onCreate.
	 */
	private List<String> nameList = new ArrayList<String>();
	/**
	 * Preferences file with a single key, username, whose value is the names joined by commas,
	 * such as a,b.
	 */
	private static final String FILE_NAME = "saveUserName";

	private void setupViews() {
		mRootView = findView("mainLayout", "id");
		//1号控件:最顶部用户名按钮
		mTView = ((TextView) findView("editUsername", "id"));
		mBtnDropDown = ((ImageButton) findView("bt_dropdown", "id"));
		mBtnDropDown.setOnClickListener(this);
		//2号控件
		username = (EditText)findView("editUsername", "id");


		//读取List
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		String savedNames = sharedPreferences.getString("username","");
		// An empty value yields no names, because splitting an empty string would give a single
		// empty entry.
		String[] names = savedNames.isEmpty() ? new String[0] : savedNames.split(",");
		for(int i=0;i<names.length;i++){
			nameList.add(names[i]);
		}

		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(nameList, 0);
		mSpinerPopWindow.setItemListener(this);

	}




	@Override
	public void onItemClick(int pos) {
		setUsername(pos);

	}

	/**
	 * Positions outside the list are ignored, so the popup can't cause an index error here.
	 */
	private void setUsername(int pos) {
		if (pos >= 0 && pos < nameList.size()) {
			String value = nameList.get(pos);
			mTView.setText(value);
		}
	}

	@Override
	public void onClick(View v) {
		// Looks the id up by name again for the comparison; only the drop-down arrow registers
		// this activity as its listener.
		if (v.getId() == findView("bt_dropdown", "id").getId()) {
			showSpinWindow();
		}
	}
	private void showSpinWindow() {
		// The popup takes the username field's current width.
		mSpinerPopWindow.setWidth(mTView.getWidth());
		mSpinerPopWindow.showAsDropDown(mTView);
	}


	/**
	 * Picks the sign-in route from the saved state: type fb, type guest, any other type whose
	 * saved username and password pass verifyPassword, and otherwise SplashActivity. Returns false
	 * only in that last case, where no sign-in call is made; the other branches return true once
	 * their call returns.
	 */
	public boolean autoLogin() {
		boolean result = true;
		if (CometPreferences.getType().equals("fb")) {
			String appid = PassportHelper.model(this).m_appid;
			// For this one appid, Facebook sign-in goes through FacebookHelper; any other appid
			// signs in with the saved Facebook id and an empty second argument.
			if (appid.equals("1443")) {
				FacebookHelper.model().doLogin(this);
			} else {
				CometPassport.model().signWithFbid(
						CometPreferences.getFacebookID(), "", this);
			}

		} else if (CometPreferences.getType().equals("guest")) {
			// A saved guest value of login is cleared before the guest sign-in.
			if (CometPreferences.getGuest().equals("login")) {
				CometPreferences.saveGuest("");
			}
			CometPassport.model().signWithGuest(this);
		} else if (CometPassport.verifyPassword(CometPreferences.getUsername(),
				CometPreferences.getPassword())) {
			CometPassport.model().signWithDevice(this);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, SplashActivity.class);
			startActivityForResult(intent, 1);
			result = false;
		}
		return result;
	}



	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		FacebookHelper.model().onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-enables Facebook on every result, since onFBLoginClick disables it. Google is
		// re-enabled and GoogleHelper gets the result only when FacebookHelper returns false.
		super.onActivityResult(requestCode, resultCode, data);
		Button btnFacebook = (Button) findView("btnFacebook", "id");
		btnFacebook.setEnabled(true);
		if (!FacebookHelper.model().onActivityResult(this, requestCode,
				resultCode, data)) {
			Button btnGoogle = (Button) findView("btnGoogle", "id");
			btnGoogle.setEnabled(true);
			GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private EditText username;
	/**
	 * Adds the typed username to the comma-joined list in preferences unless an equal entry is
	 * already there. Example: stored a,b and typed c gives a,b,c; typed b leaves a,b. A name
	 * containing a comma becomes several entries when read back. commit writes synchronously.
	 */
	protected void onSaveContent() {
		String typedName = username.getText().toString();
		int flag = 0;
		//将list中username读出
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		String savedNames = sharedPreferences.getString("username","");
		if(savedNames!="") {
			String[] names = savedNames.split(",");
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(typedName)) {
					flag = 1;
					break;
				}
			}
			if (flag == 0) {
				savedNames = savedNames + "," + typedName;
			}
		}
		else
		{
			savedNames = typedName;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("username",savedNames);
		editor.commit();


	}
	/**
	 * With either field empty, logs the Facebook hash key and IAB key and opens RegActivity; with
	 * both filled, signs up directly with them.
	 */
	public void onRegClick(View v) {
		if (!checkLastClickTime())
			return;
		EditText txtUsername = (EditText) findView("editUsername", "id");
		EditText txtPassword = (EditText) findView("editPassword", "id");
		if (txtUsername.getText().length() == 0 || txtPassword.getText().length() == 0) {
			Log.i("Facebook Hash Key", SDKTxwyPassportEx.getFacebookHashKey(this));
			Log.i("IABPubKey", CometIabHelper.getIABPubKey(PassportHelper.model(CometOptions.appActivity).m_appid));

			startActivityForResult(new Intent(this, RegActivity.class), 1);
		} else {
			CometPassport.model().signUp(txtUsername.getText().toString(),
					txtPassword.getText().toString(), this);

		}

	}

	/**
	 * The username is checked before the password, and an empty field gets focus and a message.
	 * Credentials that verifyPassword accepts sign in by device; other credentials go to signIn,
	 * and the username is added to the saved list once signIn returns.
	 */
	public void onLoginClick(View v) {
		if (!checkLastClickTime())
			return;
		//保存帐号:格式：####,####,####

		EditText txtUsername = (EditText) findView("editUsername", "id");
		EditText txtPassword = (EditText) findView("editPassword", "id");
		if (txtUsername.getText().length() == 0) {
			txtUsername.setFocusable(true);
			txtUsername.requestFocus();
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier(
					"MSG_INPUT_USERNAME", "string")));
		} else if (txtPassword.getText().length() == 0) {
			txtPassword.setFocusable(true);
			txtPassword.requestFocus();
			NotifyWnd.show(CometOptions.appActivity.getString(getIdentifier(
					"MSG_INPUT_PASSWORD", "string")));
		} else {
			if (CometPassport.verifyPassword(txtUsername.getText().toString(),
					txtPassword.getText().toString())) {
				CometPassport.model().signWithDevice(this);

			} else {
				CometPassport.model().signIn(this,
						txtUsername.getText().toString(),
						txtPassword.getText().toString());
				onSaveContent();
			}
		}
	}
	/**
	 * Opens WebViewActivity with the address from getThirdURL("sina") in the url extra.
	 */
	public void onSinaLoginClick(View v) {
		if (!checkLastClickTime())
			return;
		Intent intent = new Intent();
		String url = CometPassport.model().getThirdURL("sina");
		intent.putExtra("url", url);
		intent.setClass(this, WebViewActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Unlike the login handlers, this one has no debounce.
	 */
	public void onTxwyBackClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SplashActivity.class);
		startActivityForResult(intent, 1);
	}

	public void onGuestLoginClick(View v) {
		if (!checkLastClickTime())
			return;
		CometPassport.model().signWithGuest(this);
	}

	public void onQQLoginClick(View v) {
		if (!checkLastClickTime())
			return;
		QqHelper.login(this);
	}

	/**
	 * The first press of back (repeat count 0) opens SplashActivity, and the event is then passed
	 * on to the superclass anyway.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, SplashActivity.class);
			startActivityForResult(intent, 1);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, so shared by every instance; nothing in this class assigns it, so both autologin
	 * checks depend only on the extras.
	 */
	private static boolean isAutoLogin = true;

	/**
	 * Disables the Facebook button until onActivityResult re-enables it.
	 */
	public void onFBLoginClick(View v) {
		if (!checkLastClickTime())
			return;
		Button btnFB = (Button) findView("btnFacebook", "id");
		btnFB.setEnabled(false);
		FacebookHelper.model().doLogin(this);
	}

	/**
	 * Disables the Google button until onActivityResult re-enables it; that happens only for
	 * results FacebookHelper does not handle.
	 */
	public void onGoogleLoginClick(View v) {
		if (!checkLastClickTime())
			return;

		Button btnGoogle = (Button) findView("btnGoogle", "id");
		btnGoogle.setEnabled(false);
		GoogleHelper.getUsername(this);
	}

	/**
	 * Returns true without adding anything, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
