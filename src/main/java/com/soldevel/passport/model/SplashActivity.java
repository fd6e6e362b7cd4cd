/*
 * Presents the login choice screen. It inflates a layout looked up by resource name, sizes and
 * places each button as a fraction of the screen for the current orientation, and hands each tap
 * to a login helper (Facebook, Google, QQ or guest) or back to the caller. The activity stores
 * itself in static CometOptions fields from its constructor, onStart and onResume, so other code
 * can reach the screen that is in front. onCreate must run resetView after setContentView. onStart
 * then picks the visible buttons from the language and per-app GameInfo flags, and Facebook
 * lifecycle calls and activity results are forwarded to the helpers.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Locale;

public class SplashActivity extends Activity {


    /**
     * Static, so the tap count survives across instances of this screen; onSplashLineClick sets it
     * back to 0 when it reaches 10.
     */
    public static long splashLineClick = 0;
    /**
     * Time in whole seconds of the last accepted tap, shared by every button that calls
     * checkLastClickTime.
     */
    public static long lastClick = 0; // 上次点击的时间

    /**
     * Registers the instance before onCreate runs, so CometOptions points at it while the window
     * is still being built.
     */
    public SplashActivity() {
        super();
        CometOptions.appActivity = this;
        CometOptions.splashActivity = this;
    }

    /**
     * Throttles taps across all guarded buttons: a tap is accepted only if at least 3 whole
     * seconds have passed since the last accepted one, and only accepted taps move lastClick.
     * Example: after a tap accepted at second 100, a tap at 102 gives 2 < 3 and is dropped, and a
     * tap at 103 is accepted and stores 103. Because times are truncated to seconds, the real gap
     * can be just over 2 seconds.
     */
    private boolean checkLastClickTime() {
        long currtime = System.currentTimeMillis()/1000;
        if (currtime - lastClick < 3) return false;
        lastClick = currtime;
        return true;
    }

    /**
     * Looks a view up by resource name; an unknown name resolves to id 0, and then no view is
     * found and null comes back.
     */
    private View findView(String resource_id, String resource_type) {
        return findViewById(getIdentifier(resource_id, resource_type));
    }

    /**
     * Resolves names at run time against this app's package, so layouts and ids need not exist as
     * compile-time R constants.
     */
    private int getIdentifier(String resource_id, String resource_type) {
        return getApplicationContext().getResources().getIdentifier(resource_id, resource_type, getPackageName());
    }

    /**
     * Lays out the landscape screen. Every size and margin is a screen dimension times a fraction,
     * multiplied before the integer division so the truncation happens only once.
     */
    private void landView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Button btnFBLogin = (Button) findView("btnFBLogin", "id");
        Button btnGoogleLogin = (Button) findView("btnGoogleLogin", "id");
        Button btnTxwyLogin = (Button) findView("btnTxwyLogin", "id");
        Button btnTxwyGuest = (Button) findView("btnTxwyGuest", "id");
        Button btnQQLogin = (Button) findView("btnQQLogin","id");
        ImageView SplashLine = (ImageView) findView("SplashLine", "id");
        ImageView imageViewBack = (ImageView) findView("imageViewBack", "id");
        float scaleW = (float)dm.widthPixels / 3408;
        float scaleH = (float)dm.heightPixels / 2556;
        float iscale;
        // Takes the larger of the two ratios so the background covers the whole screen and
        // overflows on one axis. Example on 1920x1080: scaleW is about 0.563 and scaleH about
        // 0.423, so the image becomes 1920 wide and 1440 tall.
        if(scaleH > scaleW) {
            iscale = scaleH;
            imageViewBack.getLayoutParams().width = (int) (3408 *iscale);
            imageViewBack.getLayoutParams().height = (int) (2556  * iscale);
        } else {
            iscale = scaleW;
            imageViewBack.getLayoutParams().width = (int) (3408 *iscale);
            imageViewBack.getLayoutParams().height = (int) (2556*iscale);
        }

        int offset_x2 = dm.widthPixels * 300 / 1008;
        int offset_x = dm.widthPixels * 334 / 1008;
        int offset_x3 = dm.widthPixels * 302 / 1008;
        int offset_y = dm.heightPixels * 30 / 756;
        int offset_y2 = dm.heightPixels * 10 / 756;
        int offset_y3 = dm.heightPixels * 25 / 756;

        // Every id looked up here must exist in the layout, and the margin casts below need each
        // view's parent to give it MarginLayoutParams, or these calls throw.
        btnFBLogin.getLayoutParams().width = dm.widthPixels * 468 / 1008;
        btnFBLogin.getLayoutParams().height = dm.heightPixels * 137 / 756;
        btnGoogleLogin.getLayoutParams().width = dm.widthPixels * 468 / 1008;
        btnGoogleLogin.getLayoutParams().height = dm.heightPixels * 137 / 756;
        btnQQLogin.getLayoutParams().width = dm.widthPixels * 468 /1008;
        btnQQLogin.getLayoutParams().height = dm.heightPixels * 137 /756;
        btnTxwyLogin.getLayoutParams().width = dm.widthPixels * 370 / 1008;
        btnTxwyLogin.getLayoutParams().height = dm.heightPixels * 78 / 756;
        btnTxwyGuest.getLayoutParams().width = dm.widthPixels * 370 / 1008;
        btnTxwyGuest.getLayoutParams().height= dm.heightPixels * 78 / 756;
        SplashLine.getLayoutParams().width = dm.widthPixels * 464 / 1008;
        // In the margins set next, the Txwy login top margin stacks the offsets, two
        // Facebook-button heights and the line height, so it reads heights that must already be
        // set above. On a 1008x756 screen offset_y is 30, offset_y2 10, offset_y3 25, the button
        // height 137 and the line height 14, giving 30+40+274+14+50+10 = 418.
        SplashLine.getLayoutParams().height = dm.heightPixels * 14 / 756;
        ((ViewGroup.MarginLayoutParams)btnFBLogin.getLayoutParams()).leftMargin = offset_x2;
        ((ViewGroup.MarginLayoutParams)btnFBLogin.getLayoutParams()).topMargin = offset_y;
        ((ViewGroup.MarginLayoutParams)btnQQLogin.getLayoutParams()).leftMargin = offset_x2;
        ((ViewGroup.MarginLayoutParams)btnQQLogin.getLayoutParams()).topMargin = offset_y;
        ((ViewGroup.MarginLayoutParams)btnGoogleLogin.getLayoutParams()).leftMargin = offset_x2;
        ((ViewGroup.MarginLayoutParams)btnGoogleLogin.getLayoutParams()).topMargin = offset_y + offset_y2;
        ((ViewGroup.MarginLayoutParams)SplashLine.getLayoutParams()).leftMargin = offset_x3;
        ((ViewGroup.MarginLayoutParams)SplashLine.getLayoutParams()).topMargin = offset_y + offset_y2;
        ((ViewGroup.MarginLayoutParams)btnTxwyLogin.getLayoutParams()).leftMargin = offset_x+offset_y3;
        ((ViewGroup.MarginLayoutParams)btnTxwyLogin.getLayoutParams()).topMargin = offset_y+offset_y2*4+btnFBLogin.getLayoutParams().height*2+SplashLine.getLayoutParams().height+offset_y3*2+offset_y2;
        ((ViewGroup.MarginLayoutParams)btnTxwyGuest.getLayoutParams()).leftMargin = offset_x+offset_y3;
        ((ViewGroup.MarginLayoutParams)btnTxwyGuest.getLayoutParams()).topMargin = offset_y+offset_y2;

        // The close button is sized only when the app allows closing; onStart hides it otherwise.
        if(GameInfo.getIsClose(PassportHelper.model(this).m_appid)) {
            ImageView close = (ImageView) findView("top_btn", "id");
            close.getLayoutParams().width = dm.widthPixels * 70 /1008;
            close.getLayoutParams().height = dm.heightPixels * 70 / 756;
        }
    }

    /**
     * Lays out the portrait screen with the same pattern against other fractions, with most sizes
     * also scaled by 0.85 and truncated by the int cast.
     */
    private void portView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        Button btnFBLogin = (Button) findView("btnFBLogin", "id");
        Button btnQQLogin = (Button) findView("btnQQLogin","id");
        Button btnGoogleLogin = (Button) findView("btnGoogleLogin", "id");
        Button btnTxwyLogin = (Button) findView("btnTxwyLogin", "id");
        Button btnTxwyGuest = (Button) findView("btnTxwyGuest", "id");
        ImageView SplashLine = (ImageView) findView("SplashLine", "id");
        ImageView imageLogo = (ImageView) findView("imageLogo", "id");
        int offset_x = dm.widthPixels * 200 / 720;
        int offset_x2 = dm.widthPixels * 234 / 720;
        int offset_x3 = dm.widthPixels * 202 / 720;
        int offset_y = dm.heightPixels * 5 / 1184;
        int offset_y2 = dm.heightPixels * 10 / 1184;


        imageLogo.getLayoutParams().width = dm.widthPixels * 240 / 720;
        imageLogo.getLayoutParams().height = dm.heightPixels * 240 / 1184;
        btnFBLogin.getLayoutParams().width = (int)(dm.widthPixels * 550 * 0.85 / 720);
        btnFBLogin.getLayoutParams().height = (int)(dm.heightPixels * 121 * 0.85 / 1184);
        btnQQLogin.getLayoutParams().width = (int)(dm.widthPixels * 550 * 0.85 / 720);
        btnQQLogin.getLayoutParams().height = (int)(dm.heightPixels * 121 * 0.85 / 1184);
        btnGoogleLogin.getLayoutParams().width = (int)(dm.widthPixels * 550 * 0.85 / 720);
        btnGoogleLogin.getLayoutParams().height = (int)(dm.heightPixels * 121 * 0.85 / 1184);
        btnTxwyLogin.getLayoutParams().width = (int)(dm.widthPixels * 449 * 0.85 / 720);
        btnTxwyLogin.getLayoutParams().height = (int)(dm.heightPixels * 76 * 0.85 / 1184);
        btnTxwyGuest.getLayoutParams().width = (int)(dm.widthPixels * 449 * 0.85 / 720);
        btnTxwyGuest.getLayoutParams().height = (int)(dm.heightPixels * 76 * 0.85 / 1184);
        SplashLine.getLayoutParams().width = (int)(dm.widthPixels * 546 * 0.85 / 720);
        // Example on 720x1184: a login button is 550*0.85 = 467 wide (467.5 truncated) and the
        // line is 13 high. In the margins set next, offset_y is 5 and offset_y2 is 10, so the Txwy
        // login top margin is 5 + 50 + 13 = 68.
        SplashLine.getLayoutParams().height = (int)(dm.heightPixels * 16 * 0.85 / 1184);
        ((ViewGroup.MarginLayoutParams)imageLogo.getLayoutParams()).topMargin = offset_y;
        ((ViewGroup.MarginLayoutParams)btnFBLogin.getLayoutParams()).leftMargin = offset_x;
        ((ViewGroup.MarginLayoutParams)btnFBLogin.getLayoutParams()).topMargin = offset_y;
        ((ViewGroup.MarginLayoutParams)btnQQLogin.getLayoutParams()).leftMargin = offset_x;
        ((ViewGroup.MarginLayoutParams)btnQQLogin.getLayoutParams()).topMargin = offset_y;
        ((ViewGroup.MarginLayoutParams)btnGoogleLogin.getLayoutParams()).leftMargin = offset_x;
        ((ViewGroup.MarginLayoutParams)btnGoogleLogin.getLayoutParams()).topMargin = offset_y + offset_y2;
        ((ViewGroup.MarginLayoutParams)SplashLine.getLayoutParams()).leftMargin = offset_x3;
        ((ViewGroup.MarginLayoutParams)SplashLine.getLayoutParams()).topMargin = offset_y + offset_y2 *3;
        ((ViewGroup.MarginLayoutParams)btnTxwyLogin.getLayoutParams()).leftMargin = offset_x2;
        ((ViewGroup.MarginLayoutParams)btnTxwyLogin.getLayoutParams()).topMargin = offset_y + offset_y2 * 5 + SplashLine.getLayoutParams().height;
        ((ViewGroup.MarginLayoutParams)btnTxwyGuest.getLayoutParams()).leftMargin = offset_x2;
        ((ViewGroup.MarginLayoutParams)btnTxwyGuest.getLayoutParams()).topMargin = offset_y + offset_y2;

        if(GameInfo.getIsClose(PassportHelper.model(this).m_appid)) {
            ImageView close = (ImageView) findView("top_btn", "id");
            close.getLayoutParams().width = (int)(dm.widthPixels * 76 * 0.85 / 720);
            close.getLayoutParams().height = (int)(dm.heightPixels * 76 * 0.85 / 1184);
        }

        if(GameInfo.getRatingKo(PassportHelper.model(this).m_appid)) {
            ImageView rating = (ImageView) findView("rating_iv", "id");
            // Unlike the close button, the rating image is null-checked, so a layout without
            // rating_iv still works.
            if(rating != null) {
                rating.getLayoutParams().width = (int)(dm.widthPixels * 120 * 0.85 / 720);
                rating.getLayoutParams().height = (int)(dm.heightPixels * 120 * 0.85 / 1184);
            }
        }
    }

    /**
     * Chooses the layout from the current display size; a square screen gets the portrait layout.
     */
    private void resetView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if(dm.widthPixels > dm.heightPixels) {
            landView();
        } else {
            portView();
        }
    }


    /**
     * Passes the result on to the Facebook and Google login helpers
     * @param requestCode : current request code
     * @param resultCode : current result code
     * @param data : result data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook button is re-enabled for any result, undoing the disable in onFBLoginClick.
        // When the Facebook helper reports that it did not handle the result, the Google button is
        // re-enabled and the result goes to GoogleHelper instead.
        Button btnFBLogin = (Button) findView("btnFBLogin", "id");
        btnFBLogin.setEnabled(true);
        if (!FacebookHelper.model().onActivityResult( this, requestCode,resultCode, data )) {
            Button btnGoogleLogin = (Button) findView("btnGoogleLogin","id");
            btnGoogleLogin.setEnabled(true);
            GoogleHelper.onActivityResult(this,requestCode,resultCode,data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is read before the layout is inflated, and the title feature must be
        // requested before setContentView or Android throws; resetView then needs the inflated
        // views.
        super.onCreate(savedInstanceState);
        //获取语言
        CometOptions.lang = PassportHelper.GetLang(PassportHelper.model(SplashActivity.this).m_appid);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设定当前布局
        setContentView(getIdentifier("activity_txwy_passport_splash", "layout"));

        final FrameLayout layout = (FrameLayout) findView("splashLayout", "id");
        resetView();
        // Tapping empty background hides the soft keyboard.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) SplashActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
            }
        });
        //Facebook 对应的各种回调

        FacebookHelper.model().onCreate(this, savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu has no entries.
        return true;
    }

    public void onFBLoginClick(View view) {
        // The Facebook button stays disabled until onActivityResult re-enables it, so a second
        // login cannot start meanwhile.
        if (checkLastClickTime()) {
            ((Button) findView("btnFBLogin", "id")).setEnabled(false);
            FacebookHelper.model().doLogin(this);
        }
    }

    public void onGoogleLoginClick(View view) {
        // The Google button stays disabled until onActivityResult re-enables it, which happens
        // only when the Facebook helper does not handle the result.
        if (checkLastClickTime()) {
            ((Button) findView("btnGoogleLogin", "id")).setEnabled(false);
            GoogleHelper.getUsername(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled; held-key repeats fall through to the default
        // handling. If the app allows closing, this screen and the main and registration screens
        // are finished. Otherwise returning true consumes the key, so back does nothing here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
            if(GameInfo.getIsClose(PassportHelper.model(this).m_appid)) {
                finish();
                if (CometOptions.mainActivity != null) CometOptions.mainActivity.finish();
                if (CometOptions.regActivity != null) CometOptions.regActivity.finish();
            } else {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * QQ登录
     */
    public void onQQLoginClick(View view) {
        // QQ login is throttled but, unlike the other buttons, not disabled.
        if (checkLastClickTime()) {
            QqHelper.login(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on resume, since another activity may have replaced
        // CometOptions.appActivity in the meantime.
        CometOptions.appActivity = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        FacebookHelper.model().onSaveInstanceState(state);
    }

    public void onSplashLineClick(View view) {
        // Every tenth tap opens WebViewActivity on the host's internal/appcheck page. The counter
        // is reset to 0, a query of app and device details is built, passed through
        // CometPassport.setPost, and appended to the URL. Fewer taps only raise the counter.
        splashLineClick += 1;
        if (splashLineClick >= 10) {
            splashLineClick = 0;
            String appId = PassportHelper.model(SplashActivity.this).m_appid;
            String fuid = PassportHelper.model(SplashActivity.this).m_fuid;
            String m_fackbook_app_id = PassportHelper.model(this).m_fackbook_app_id; // Facebook An Application Id
            int version = CometOptions.version;
            String googleAdvertisingId = DeviceHelper.getDeviceID();
            String[] tapjoy_api = Advertise.getTapjoy(appId);
            String tapjoy_api_key = "";
            // Optional lists fall back to an empty string when null or empty, and only their first
            // entry is sent.
            if (tapjoy_api != null && tapjoy_api.length > 0) tapjoy_api_key = tapjoy_api[0];
            String[] party = GameInfo.getParty(appId);
            String party_key = "";
            if (party != null && party.length > 0) party_key = party[0];
            String gaId = CometPassport.getGaTrackingId(PassportHelper.model(CometOptions.appActivity).m_appid);
            String chartBoostId = "";
            // A missing Chartboost_id string resource leaves chartBoostId empty instead of
            // failing.
            try {
                chartBoostId = CometOptions.appActivity.getString(getIdentifier("Chartboost_id", "string"));
            } catch (Exception w) {
            }

            String afId = GameInfo.geAFId(PassportHelper.model(SplashActivity.this).m_appid);
            String tyrant = GameInfo.getTyrant(PassportHelper.model(SplashActivity.this).m_appid);

            // Most values are URL-encoded; appid, facebookappid, ver and fuid are inserted as they
            // are.
            String rawPost = String.format(Locale.CHINESE, "appid=%s&facebookappid=%s&ver=%d&talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&device_id=%s&tapjoy=%s&imei=%s&mac=%s&InternalAD=Support&party=%s&ChartboostID=%s&appsflyerid=%s&ShortCut=Support&tyrant=%s",
                    appId,
                    m_fackbook_app_id,
                    version,
                    CometPassport.urlencode(GameInfo.getTalkingDataID(appId)),
                    fuid,
                    CometPassport.urlencode(getPackageName()),
                    CometPassport.urlencode(gaId),
                    CometPassport.urlencode(CometPassport.SDK_Ver),
                    CometPassport.urlencode(googleAdvertisingId),
                    CometPassport.urlencode(tapjoy_api_key),
                    CometPassport.urlencode(CometPassport.getIMEI(this)),
                    CometPassport.urlencode(CometPassport.getLocalMacAddress(this)),
                    CometPassport.urlencode(party_key),
                    CometPassport.urlencode(chartBoostId),
                    CometPassport.urlencode(afId),
                    CometPassport.urlencode(tyrant)

            );
            String post = CometPassport.model().setPost(rawPost, this);
            String url = String.format(Locale.CHINESE, "http://%s/internal/appcheck?%s", CometOptions.getHost(), post);


            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(this, WebViewActivity.class);
            // Started for a result with request code 1, so its result arrives in onActivityResult
            // like the login results.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onStart() {
        // appActivity is set before super.onStart, so code reached during startup already sees
        // this instance.
        CometOptions.appActivity = this;
        super.onStart();

        // A positive logoSrcId replaces the logo drawable from the layout.
        if (CometOptions.logoSrcId > 0) {
            ImageView imageLogo = (ImageView) findView("imageLogo", "id");
            Resources res = getResources();
            Drawable drawable = res.getDrawable(CometOptions.logoSrcId);
            imageLogo.setImageDrawable(drawable);
        }

        // For Locale.CHINA only QQ is offered: Facebook is INVISIBLE and keeps its space, while
        // Google is GONE and frees it. Other languages show Facebook and Google and hide QQ.
        if (CometOptions.lang == Locale.CHINA) {
            ((Button) findView("btnFBLogin", "id")).setVisibility(View.INVISIBLE);
            ((Button) findView("btnGoogleLogin", "id")).setVisibility(View.GONE);
            ((Button) findView("btnQQLogin", "id")).setVisibility(View.VISIBLE);
        } else {
            ((Button) findView("btnFBLogin", "id")).setVisibility(View.VISIBLE);
            ((Button) findView("btnGoogleLogin", "id")).setVisibility(View.VISIBLE);
            ((Button) findView("btnQQLogin", "id")).setVisibility(View.INVISIBLE);
        }

        if(!GameInfo.guestOpen(PassportHelper.model(SplashActivity.this).m_appid)) {
            ((Button)findView("btnTxwyGuest", "id")).setVisibility(View.INVISIBLE);
        }

        // The close button is hidden when the app does not allow closing, and is null-checked for
        // layouts without top_btn.
        if(!GameInfo.getIsClose(PassportHelper.model(SplashActivity.this).m_appid)) {
            ImageView close = (ImageView) findView("top_btn", "id");
            if(close != null){
                close.setVisibility(View.INVISIBLE);
            }
        }
        if(GameInfo.getRatingKo(PassportHelper.model(SplashActivity.this).m_appid)) {
            ImageView rating = (ImageView) findView("rating_iv", "id");
            if(rating != null){
                rating.setVisibility(View.VISIBLE);
            }
        }
        FacebookHelper.model().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FacebookHelper.model().onStop();

    }

    /**
     * Closes the login flow: this screen, plus the main and registration screens when they are
     * registered.
     */
    public void onTxwyCloseClick(View view) {
        finish();
        if (CometOptions.mainActivity != null) CometOptions.mainActivity.finish();
        if (CometOptions.regActivity != null) CometOptions.regActivity.finish();
    }
    public void onTxwyGuestClick(View view) {
        // The guest button is left disabled here; a guest login preference is stored before
        // CometPassport signs in as guest.
        if(checkLastClickTime()) {
            ((Button) findView("btnTxwyGuest", "id")).setEnabled(false);
            CometPreferences.saveGuest("login");
            CometPassport.model().signWithGuest(this);
        }
    }
    public void onTxwyLoginClick(View view) {
        // Returns RESULT_OK with an empty intent to the activity that started this screen.
        if (checkLastClickTime()) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }
}
