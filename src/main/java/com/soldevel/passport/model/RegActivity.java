/*
 * Drives a combined sign-in and sign-up screen that also offers social logins. It sizes its
 * widgets from the display metrics and forwards lifecycle events and activity results to helper
 * singletons. onCreate inflates the layout by resource name, adds a tap-to-hide-keyboard listener,
 * then resetView picks landView or portView by comparing width with height. Every click handler
 * first passes checkLastClickTime, whose static lastClick is shared by all instances. onStart
 * shows either the QQ button or the Facebook and Google buttons depending on CometOptions.lang,
 * and CometOptions.appActivity is pointed at this instance on construction, start and resume.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

public class RegActivity extends Activity {
	/**
	 * Runs when the framework constructs the activity, before any lifecycle callback, so both
	 * CometOptions statics point here from the start.
	 */
	public RegActivity() {
	   	CometOptions.appActivity = this;
	   	CometOptions.regActivity = this;
	}
	
    /**
     * Last accepted click time in whole seconds, not milliseconds; being static, every RegActivity
     * instance shares one throttle window.
     */
    static public long lastClick = 0;
    
    //时间检测 三秒
	private boolean checkLastClickTime() {
    	// Truncating to seconds makes the window coarse: with lastClick 100, a click at 102.9 s
    	// reads 102, gives 2 < 3 and is rejected; one at 103.0 s passes and stores 103. A rejected
    	// click leaves lastClick untouched, so rapid taps do not extend the wait.
    	long curTime =  System.currentTimeMillis() / 1000;
    	if (curTime - lastClick < 3) {
    		return false;
    	}
    	lastClick = curTime;
    	return true;
	}
	
    /**
     * Widgets are resolved by resource name at run time. An unknown name yields id 0, findViewById
     * then returns null, and callers dereference the result directly, so every name used here must
     * exist in the inflated layout.
     */
    private View findView(String name, String type) {
        return this.findViewById(this.getIdentifier(name, type));
    }
    
    /**
     * Looks the name up under this package; getIdentifier returns 0 when no such resource exists.
     */
    private int getIdentifier(String name, String type) {
        return this.getApplicationContext().getResources().getIdentifier(name, type, this.getPackageName());
    }
    
    /**
     * Every size and margin here is a fraction of the live display: value times width over 1008,
     * or value times height over 756, with integer division that truncates. Only layout params are
     * mutated and no requestLayout is issued; this works because the method runs from onCreate,
     * before the first layout pass.
     */
    private void landView() {  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		Button signUpBtn = (Button)findView("RegsignUpBtn", "id");
		Button signInBtn = (Button)findView("RegsignInBtn", "id");
		EditText editUsername = (EditText)findView("RegeditUsername", "id");
		EditText editPassword = (EditText)findView("RegeditPassword", "id");
		RelativeLayout regForm = (RelativeLayout)findView("RegForm", "id");
		Button btnQQLogin = (Button)findView("RegbtnQQLogin", "id");
		Button btnSinaLogin = (Button)findView("RegbtnSinaLogin", "id");
		Button btnFacebook = (Button)findView("btnFacebook", "id");
		Button btnGoogle = (Button)findView("btnGoogle", "id");
		
		// Example on a 1920x1080 display: mainFormLeft = 1920*270/1008 = 514, top = 1080*245/756 =
		// 350, butLeft = 1920*24/756 = 60.
		int mainFormLeft = dm.widthPixels * 270/1008;
		int top = dm.heightPixels * 245/756;
		int butLeft = dm.widthPixels * 24/756;
		
		int mainEditLeft = dm.widthPixels * 14/1008;
		int mainEditRight = dm.widthPixels *20/1008;
		
		int nameEditTop = dm.heightPixels * 24/756;
		int pswEditTop = dm.heightPixels * 130/756;
		
		int socialTop = dm.heightPixels * 370/756;
		
		// QQLeft scales with the display height, not the width: on the example display it is
		// 1080*80/756 = 114.
		int QQLeft = dm.heightPixels * 80/756;
		
		signUpBtn.getLayoutParams().width = dm.widthPixels * 308/1008;
		signUpBtn.getLayoutParams().height = dm.heightPixels * 92/756;
		
		signInBtn.getLayoutParams().width = dm.widthPixels * 170/1008;
		signInBtn.getLayoutParams().height = dm.heightPixels * 92/756;
		
		// This form width is read back further down to place the two buttons inside it. At 1920
		// wide the form is 1055 and signUp is 586, so signUp's left margin is 1055-586-60 = 409,
		// keeping it butLeft from the form's right edge. signIn is 323 wide, so its right margin
		// is 1055-323-60 = 672.
		regForm.getLayoutParams().width = dm.widthPixels * 554/1008;
		regForm.getLayoutParams().height = dm.heightPixels * 350/756;
		
		editUsername.getLayoutParams().width = dm.widthPixels * 514/1008;
		editUsername.getLayoutParams().height = dm.heightPixels *88/756;
		// setTextSize(float) reads the value as scaled pixels, so the text size grows with the
		// screen: 1920*15/1008 = 28 sp.
		editUsername.setTextSize(dm.widthPixels * 15/1008);
		editPassword.getLayoutParams().width = dm.widthPixels * 514/1008;
		editPassword.getLayoutParams().height = dm.heightPixels * 88/756;
		editPassword.setTextSize(dm.widthPixels * 15/1008);
		
		btnQQLogin.getLayoutParams().width = dm.widthPixels * 420/1008;
		btnQQLogin.getLayoutParams().height = dm.heightPixels * 76/756;
		btnSinaLogin.getLayoutParams().width = dm.widthPixels * 245/1008;
		btnSinaLogin.getLayoutParams().height = dm.heightPixels * 81/756;

		// These widths drive the social-row positions below, all at socialTop = 1080*370/756 = 528
		// on the example display. Facebook sits at mainFormLeft+mainEditLeft = 514+26 = 540.
		// Google sits one button width plus butLeft further right: 540+466+60 = 1066. Sina sits at
		// 466+514+60 = 1040.
		btnFacebook.getLayoutParams().width = dm.widthPixels * 245/1008;
		btnFacebook.getLayoutParams().height = dm.heightPixels * 81/756;
		btnGoogle.getLayoutParams().width = dm.widthPixels * 245/1008;
		btnGoogle.getLayoutParams().height = dm.heightPixels * 81/756;
		
		((MarginLayoutParams)signInBtn.getLayoutParams()).leftMargin = butLeft;
		((MarginLayoutParams)signInBtn.getLayoutParams()).topMargin = top;
		((MarginLayoutParams)signInBtn.getLayoutParams()).rightMargin = (regForm.getLayoutParams().width -signInBtn.getLayoutParams().width) - butLeft;
	
		((MarginLayoutParams)signUpBtn.getLayoutParams()).leftMargin =  regForm.getLayoutParams().width - signUpBtn.getLayoutParams().width - butLeft;
		((MarginLayoutParams)signUpBtn.getLayoutParams()).topMargin = top;
		((MarginLayoutParams)signUpBtn.getLayoutParams()).rightMargin = butLeft;
	

		
		
		((MarginLayoutParams)regForm.getLayoutParams()).leftMargin = mainFormLeft;
		
		//输账号
		((MarginLayoutParams)editUsername.getLayoutParams()).topMargin = nameEditTop;
		((MarginLayoutParams)editUsername.getLayoutParams()).leftMargin = mainEditLeft;
		((MarginLayoutParams)editUsername.getLayoutParams()).rightMargin = mainEditRight;
		
		//输密码
		((MarginLayoutParams)editPassword.getLayoutParams()).topMargin = pswEditTop;
		((MarginLayoutParams)editPassword.getLayoutParams()).leftMargin = mainEditLeft;
		((MarginLayoutParams)editPassword.getLayoutParams()).rightMargin = mainEditRight;
		
		//社交登录
		((MarginLayoutParams)btnFacebook.getLayoutParams()).leftMargin = mainFormLeft + mainEditLeft;
		((MarginLayoutParams)btnFacebook.getLayoutParams()).topMargin = socialTop;
		
		((MarginLayoutParams)btnGoogle.getLayoutParams()).leftMargin = mainFormLeft + mainEditLeft + btnGoogle.getLayoutParams().width + butLeft;
		((MarginLayoutParams)btnGoogle.getLayoutParams()).topMargin = socialTop;
		
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).leftMargin = mainFormLeft + QQLeft;
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).topMargin = socialTop;
		
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).leftMargin = btnSinaLogin.getLayoutParams().width + mainFormLeft + butLeft;
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).topMargin = socialTop;
    }
    
    /**
     * Portrait counterpart of landView, with the same widgets and margin formulas, but widths
     * divide by 720 and heights by 1184. On a 720x1184 display most values therefore equal their
     * literals. The social row uses a top margin of only 20 units, against 370 in landscape.
     */
    private void portView() {  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
		Button signUpBtn = (Button)findView("RegsignUpBtn", "id");
		Button signInBtn = (Button)findView("RegsignInBtn", "id");
		EditText editUsername = (EditText)findView("RegeditUsername", "id");
		EditText editPassword = (EditText)findView("RegeditPassword", "id");
		RelativeLayout regForm = (RelativeLayout)findView("RegForm", "id");
		Button btnQQLogin = (Button)findView("RegbtnQQLogin", "id");
		Button btnSinaLogin = (Button)findView("RegbtnSinaLogin", "id");
		Button btnFacebook = (Button)findView("btnFacebook", "id");
		Button btnGoogle = (Button)findView("btnGoogle", "id");
		
		int mainFormLeft = dm.widthPixels * 14/720;
		int top = dm.heightPixels * 245/1184;
		// butLeft here divides the width by 1184, so on a 720-wide display it is 720*24/1184 = 14.
		int butLeft = dm.widthPixels * 24/1184;
		
		int mainEditLeft = dm.widthPixels * 14/720;
		int mainEditRight = dm.widthPixels *20/720;
		
		int nameEditTop = dm.heightPixels * 22/1184;
		int pswEditTop = dm.heightPixels * 124/1184;
		
		int QQLeft = dm.heightPixels * 40/1184;
		
		int socialTop = dm.heightPixels * 20/1184;
		
		signUpBtn.getLayoutParams().width = dm.widthPixels * 308/720;
		signUpBtn.getLayoutParams().height = dm.heightPixels * 82/1184;
		
		signInBtn.getLayoutParams().width = dm.widthPixels * 206/720;
		signInBtn.getLayoutParams().height = dm.heightPixels * 82/1184;
		
		regForm.getLayoutParams().width = dm.widthPixels * 554/720;
		regForm.getLayoutParams().height = dm.heightPixels * 350/1184;
		
		editUsername.getLayoutParams().width = dm.widthPixels * 514/720;
		editUsername.getLayoutParams().height = dm.heightPixels *88/1184;
		editUsername.setTextSize(dm.widthPixels * 18/720);
		
		editPassword.getLayoutParams().width = dm.widthPixels * 514/720;
		editPassword.getLayoutParams().height = dm.heightPixels * 88/1184;
		editPassword.setTextSize(dm.widthPixels * 18/720);
		
		btnQQLogin.getLayoutParams().width = dm.widthPixels * 449/720;
		btnQQLogin.getLayoutParams().height = dm.heightPixels * 76/1184;
		btnSinaLogin.getLayoutParams().width = dm.widthPixels * 267/720;
		btnSinaLogin.getLayoutParams().height = dm.heightPixels * 81/1184;

		// On a 720-wide display Facebook sits at mainFormLeft = 14, and Google at its own width
		// plus mainFormLeft plus butLeft: 267+14+14 = 295.
		btnFacebook.getLayoutParams().width = dm.widthPixels * 267/720;
		btnFacebook.getLayoutParams().height = dm.heightPixels * 81/1184;
		btnGoogle.getLayoutParams().width = dm.widthPixels * 267/720;
		btnGoogle.getLayoutParams().height = dm.heightPixels * 81/1184;
		
		((MarginLayoutParams)signInBtn.getLayoutParams()).leftMargin = butLeft;
		((MarginLayoutParams)signInBtn.getLayoutParams()).topMargin = top;
		((MarginLayoutParams)signInBtn.getLayoutParams()).rightMargin = (regForm.getLayoutParams().width -signInBtn.getLayoutParams().width) - butLeft;
	
		((MarginLayoutParams)signUpBtn.getLayoutParams()).leftMargin =  regForm.getLayoutParams().width - signUpBtn.getLayoutParams().width - butLeft;
		((MarginLayoutParams)signUpBtn.getLayoutParams()).topMargin = top;
		((MarginLayoutParams)signUpBtn.getLayoutParams()).rightMargin = butLeft;

		((MarginLayoutParams)regForm.getLayoutParams()).leftMargin = mainFormLeft;
		
		//输账号
		((MarginLayoutParams)editUsername.getLayoutParams()).topMargin = nameEditTop;
		((MarginLayoutParams)editUsername.getLayoutParams()).leftMargin = mainEditLeft;
		((MarginLayoutParams)editUsername.getLayoutParams()).rightMargin = mainEditRight;
		
		//输密码
		((MarginLayoutParams)editPassword.getLayoutParams()).topMargin = pswEditTop;
		((MarginLayoutParams)editPassword.getLayoutParams()).leftMargin = mainEditLeft;
		((MarginLayoutParams)editPassword.getLayoutParams()).rightMargin = mainEditRight;
		
		//社交登录
		((MarginLayoutParams)btnFacebook.getLayoutParams()).leftMargin = mainFormLeft;
		((MarginLayoutParams)btnFacebook.getLayoutParams()).topMargin = socialTop;
		
		((MarginLayoutParams)btnGoogle.getLayoutParams()).leftMargin = btnGoogle.getLayoutParams().width + mainFormLeft + butLeft;
		((MarginLayoutParams)btnGoogle.getLayoutParams()).topMargin = socialTop;
		
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).leftMargin = mainFormLeft + QQLeft;
		((MarginLayoutParams)btnQQLogin.getLayoutParams()).topMargin = socialTop;
		
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).leftMargin = btnSinaLogin.getLayoutParams().width + mainFormLeft + butLeft;
		((MarginLayoutParams)btnSinaLogin.getLayoutParams()).topMargin = socialTop;
    }
    
    /**
     * Decides from the display's shape: a square display, with equal sides, takes the portrait
     * branch. It runs only from onCreate, so the sizing reflects the orientation at creation time.
     */
    private void resetView() {  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        if(dm.widthPixels > dm.heightPixels){//横屏
        	landView();
        }else{//竖屏
			portView();
		}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook helper gets the first chance, and its boolean return says whether it
		// consumed the result; only when it did not is the Google helper tried. Results from the
		// Sina WebViewActivity, started with request code 1, also pass through this chain.
		if (!FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data)) {
			GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The language is resolved before any view is inflated; onStart later reads it to choose
    	// which social buttons show.
    	CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(this).m_appid);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getIdentifier("activity_txwy_passport_reg", "layout"));
        
        final FrameLayout mainLayout = (FrameLayout) findView("mainLayout", "id");
        // Tapping empty space in the root frame hides the soft keyboard, using the root's window
        // token.
        mainLayout.setOnClickListener(new View.OnClickListener() {

        	public void onClick(View v) {
        		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
        	}
        });
        // Sizing needs the inflated views, so it must come after setContentView.
        this.resetView();
		FacebookHelper.model().onCreate(this, savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    /**
     * Click handlers are public and take a View, the signature that android:onClick layout
     * attributes require. The button is disabled before login starts to block repeat taps, and no
     * code in this class re-enables it.
     */
    public void onFBLoginClick(View v) {
    	if (!this.checkLastClickTime())
    		return;
    	
    	 Button btnFacebook = (Button)this.findView("btnFacebook", "id");
    	 btnFacebook.setEnabled(false);
    	 FacebookHelper.model().doLogin(this);
    }
    
    public void onGoogleLoginClick(View v) {
    	if (!this.checkLastClickTime())
    		return;
    	
    	 Button btnGoogle = (Button)this.findView("btnGoogle", "id");
    	 btnGoogle.setEnabled(false);
    	 // Same pattern as the Facebook handler; the activity results of this flow are forwarded
    	 // to GoogleHelper from onActivityResult.
    	 GoogleHelper.getUsername(this);
    }
    
    public void onLoginClick(View v) {
    	if (!this.checkLastClickTime())
    		return;
    	
    	EditText etUsername = (EditText)this.findView("RegeditUsername", "id");
        EditText etPassword = (EditText) this.findView("RegeditPassword", "id");
        
        // Both fields empty is treated as backing out: the activity finishes with RESULT_OK and an
        // Intent carrying no extras. Validation prompts run only when exactly one field is empty.
        if ((etUsername.getText().length()== 0) && (etPassword.getText().length()== 0)) {
        	Intent intent = new Intent();
        	setResult(Activity.RESULT_OK, intent);
        	finish();
        } else {
	        if (etUsername.getText().length()== 0) {
	        	// setFocusable(true) comes first because requestFocus has no effect on a view that
	        	// is not focusable; the prompt text is loaded by resource name.
	        	etUsername.setFocusable(true);
	        	etUsername.requestFocus();
	        	NotifyWnd.show(this.getString(this.getIdentifier("MSG_INPUT_USERNAME", "string")));
	        	return;
	        }
	        
	        if (etPassword.getText().length()== 0) {
	        	etPassword.setFocusable(true);
	        	etPassword.requestFocus();
	        	NotifyWnd.show(this.getString(this.getIdentifier("MSG_INPUT_PASSWORD", "string")));
	        	return;
	        }
	        // Reached only when both fields are non-empty; the texts are passed untrimmed, so
	        // input made only of spaces still counts as present.
	        CometPassport.model().signIn(this, etUsername.getText().toString(), etPassword.getText().toString());
        }
    }    

    public void onQQLoginClick(View v) {
    	if (!this.checkLastClickTime())
    		return;
    	
    	QqHelper.login(this);
    }
    
    public void onRegClick(View v) {
    	if (!this.checkLastClickTime())
    		return;
    	
        EditText etUsername = (EditText)this.findView("RegeditUsername", "id");
        EditText etPassword = (EditText) this.findView("RegeditPassword", "id");
        
        // Unlike onLoginClick there is no both-empty shortcut: username is checked first, then
        // password, and the first empty field stops the handler.
        if (etUsername.getText().length()== 0) {
        	etUsername.setFocusable(true);
        	etUsername.requestFocus();
        	NotifyWnd.show(this.getString(this.getIdentifier("MSG_INPUT_USERNAME", "string")));
        	return;
        }
        
        if (etPassword.getText().length()== 0) {
        	etPassword.setFocusable(true);
        	etPassword.requestFocus();
        	NotifyWnd.show(this.getString(this.getIdentifier("MSG_INPUT_PASSWORD", "string")));
        	return;
        }
        
         // Argument order differs from signIn: the credentials come first and the activity last.
         CometPassport.model().signUp(etUsername.getText().toString(), etPassword.getText().toString(), this); 
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Re-points the shared CometOptions.appActivity here whenever this screen returns to the
    	// foreground, since another activity such as SNSRewardsActivity may have taken it
    	// meanwhile.
    	CometOptions.appActivity = this;
    }
    
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
		FacebookHelper.model().onSaveInstanceState(outState);
    }
    
    public void onSinaLoginClick(View v) {
    	if (!this.checkLastClickTime())
    		return;
    	
		// Sina login runs in a WebViewActivity loaded with a URL from CometPassport; request code
		// 1 brings its result back through onActivityResult.
		Intent intent = new Intent();
		intent.putExtra("url", CometPassport.model().getThirdURL("sina"));
		intent.setClass(this, WebViewActivity.class); 
		startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onStart() {
    	CometOptions.appActivity = this;
        super.onStart();
       
        // A logoSrcId of 0 or less keeps whatever logo the layout already supplies.
        if (CometOptions.logoSrcId > 0) {
            ImageView ivLogo = (ImageView) this.findView("imageLogo", "id");
	        ivLogo.setImageDrawable(this.getResources().getDrawable(CometOptions.logoSrcId));
        }
        
        // This is a reference comparison, so only a lang that is the Locale.CHINA constant itself
        // selects this branch, and an equal but distinct Locale goes to the else branch. INVISIBLE
        // keeps the hidden buttons' space, so the margins set by landView or portView still hold.
        if(CometOptions.lang == Locale.CHINA){
			//chinese
        	Button btnFacebook = (Button)this.findView("btnFacebook", "id");
        	btnFacebook.setVisibility(View.INVISIBLE);
        	Button btnGoogle= (Button)this.findView("btnGoogle", "id");
        	btnGoogle.setVisibility(View.INVISIBLE);
        	Button btnQQLogin = (Button)this.findView("RegbtnQQLogin", "id");
        	btnQQLogin.setVisibility(View.VISIBLE);
        	Button btnSinaLogin = (Button)this.findView("RegbtnSinaLogin", "id");
        	btnSinaLogin.setVisibility(View.INVISIBLE);
        }else{
        	//other
        	Button btnFacebook = (Button)this.findView("btnFacebook", "id");
        	btnFacebook.setVisibility(View.VISIBLE);
        	Button btnGoogle= (Button)this.findView("btnGoogle", "id");
        	btnGoogle.setVisibility(View.VISIBLE);
        	Button btnQQLogin = (Button)this.findView("RegbtnQQLogin", "id");
        	btnQQLogin.setVisibility(View.INVISIBLE);
        	Button btnSinaLogin = (Button)this.findView("RegbtnSinaLogin", "id");
        	btnSinaLogin.setVisibility(View.INVISIBLE);
        }
		
		// The Facebook helper's lifecycle calls come in pairs: onCreate and onSaveInstanceState
		// above, onStart here and onStop below.
		FacebookHelper.model().onStart();
    }

	@Override
	public void onStop() {
		super.onStop();
		
		FacebookHelper.model().onStop();
	}
}
