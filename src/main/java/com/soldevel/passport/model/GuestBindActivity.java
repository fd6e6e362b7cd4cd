/*
 * Shows a full-screen form where a guest enters a username and password to bind the guest account,
 * with widget sizes scaled from the screen metrics. The constructor and onStart register the
 * instance in CometOptions static fields. The click handlers read
 * CometOptions.GuestNoticeActivity, set by the notice screen, to decide whether to close that
 * screen too and which reason to pass to CometPassport.guestBind. onCreate must inflate the layout
 * before resetView, which picks landView or portView by orientation and scales fixed design sizes
 * to the real display. Activity results and lifecycle events go to FacebookHelper, and unclaimed
 * results to GoogleHelper.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class GuestBindActivity extends Activity {
    /**
     * Time of the last accepted click, in whole seconds since the epoch. It is static, so every
     * instance of this class shares it while the process lives. Starting at 0 lets the first click
     * pass.
     */
    public static long lastClick = 0;

    /**
     * Registers the instance as soon as it is constructed, before onCreate runs, so code reading
     * these CometOptions fields sees this screen even before its views exist.
     */
    public GuestBindActivity() {
        CometOptions.appActivity = this;
        CometOptions.regActivity = this;
        CometOptions.GuestBindActivity = this;
    }

    /**
     * Looks up a view by its resource name instead of a generated R constant, returning whatever
     * findViewById gives for the resolved id.
     */
    private View findView(String idStr, String type) {
        return this.findViewById(this.getIdentifier(idStr, type));
    }

    /**
     * Resolves a resource name of the given type ("id", "layout", "string") in this app's package.
     * getIdentifier returns 0 when the name is not found.
     */
    private int getIdentifier(String idStr, String type) {
        return getApplicationContext().getResources().getIdentifier(idStr, type, getPackageName());
    }


    /**
     * Debounce for the bind button: rejects a click that comes less than 3 seconds after the last
     * accepted one, and records the time only when a click is accepted. With lastClick 100, a
     * click at 102 gives 2 and is rejected, while one at 103 gives 3, passes and stores 103.
     * Because seconds are truncated, the real gap can be just over 2 seconds.
     */
    private boolean checkLastClickTime() {
        long qwLast = System.currentTimeMillis() / 1000;
        if (qwLast - lastClick < 3) {
            return false;
        }
        lastClick = qwLast;
        return true;
    }

    /**
     * 横屏重新设置屏幕上的元素
     */
    private void landView() {
        // Landscape layout: each size below is given in a 1008 by 756 design grid and scaled to
        // the real display as pixels * value / grid. Multiplying first keeps integer division to a
        // loss of under one pixel.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int resHBtnW = 308;   //按钮宽度
        int resHBtnH = 92;    //按钮高度
        int resHRC1L = 270;   //外框距左边的距离
        int resHRC1W = 554;   //外框的宽度
        int resHRC1H = 350;   //外框的高度
        int resHRC2L = 14;    //帐户框距左边的距离
        int resHRC2R = 20;    //帐户框距右边的距离
        int resHRC2T = 24;    //帐户框距上边的距离
        int resHRC3T = 130;   //密码框距上边的距离
        int resHRC4W = 514;   //输入框的宽度
        int resHRC4H = 88;    //输入框的高度
        int resHSLPLR = 24;    //按钮距外框边的距离

        //取得规定高宽和真实高宽的比例
        float resBaseW = dm.widthPixels / 3408.0f;
        // The background art is 3408 by 2556 design pixels. These are the factors that would fit
        // it to the screen width and to the screen height.
        float resBaseH = dm.heightPixels / 2556.0f;

        //注册按钮
        Button _btn = (Button) this.findViewById(this.getIdentifier("RegsignUpBtn", "id"));
        //取消按钮
        Button _btnCancel = (Button) this.findViewById(this.getIdentifier("CancelBtn", "id"));
        //密码输入框
        EditText _input_pwd = (EditText) this.findViewById(this.getIdentifier("RegeditPassword", "id"));
        //帐户输入框
        EditText _input_name = (EditText) this.findViewById(this.getIdentifier("RegeditUsername", "id"));
        //外框
        RelativeLayout _FormRC = (RelativeLayout) this.findViewById(this.getIdentifier("RegForm", "id"));
        //背景
        ImageView _backImg = (ImageView) this.findViewById(this.getIdentifier("imageViewBack", "id"));
        // The drawable is read only for the size log at the end.
        Drawable drawable = _backImg.getDrawable();

        //根据屏幕比例调整背景大小
        if (resBaseH > resBaseW) {
            // Scales the background by the larger of the two factors so it covers the whole
            // screen, keeping its 4:3 shape and overflowing the other axis. On 1920 by 1080, the
            // width factor 1920/3408 ≈ 0.563 beats 1080/2556 ≈ 0.423, so the else branch gives
            // about 1920 by 1440.
            _backImg.getLayoutParams().width = (int) (3408.0f * resBaseH);
            _backImg.getLayoutParams().height = (int) (2556.0f * resBaseH);
        } else {
            _backImg.getLayoutParams().width = (int) (3408.0f * resBaseW);
            _backImg.getLayoutParams().height = (int) (2556.0f * resBaseW);
        }

        //根据屏幕比例调整各个元素的大小和位置
        int LpBtnLL = dm.widthPixels * resHRC1L / 1008;
        // Vertical offset of both buttons: 245 of 756 design units, which is 350 pixels on a
        // 1080-pixel-high screen.
        int LpBtnTL = dm.heightPixels * 245 / 756;
        int LpBtnTR = dm.heightPixels * 245 / 756;
        int LpBtnSpace = dm.widthPixels * 125 / 756;
        int LpBtnRR = dm.widthPixels * resHSLPLR / 1008;
        int LpFromL = dm.widthPixels * resHRC2L / 1008;
        int LpFromR = dm.widthPixels * resHRC2R / 1008;
        int LpFromT = dm.heightPixels * resHRC2T / 756;
        int LpFrom3T = dm.heightPixels * resHRC3T / 756;

        // Sizes are assigned first because the margin block below reads widths back from these
        // params. On 1920 pixels wide the confirm button is 1920*308/1008 = 586, the form 1055 and
        // the edge gap LpBtnRR 45. The button's left margin then becomes 1055 - 586 - 45 = 424, so
        // its right edge sits 45 pixels short of the form's width.
        _btn.getLayoutParams().width = dm.widthPixels * resHBtnW / 1008;
        _btn.getLayoutParams().height = dm.heightPixels * resHBtnH / 756;
        _btnCancel.getLayoutParams().width = dm.widthPixels * 172 / 1008;
        _btnCancel.getLayoutParams().height = dm.heightPixels * resHBtnH / 756;
        _FormRC.getLayoutParams().width = dm.widthPixels * resHRC1W / 1008;
        _FormRC.getLayoutParams().height = dm.heightPixels * resHRC1H / 756;
        _input_name.getLayoutParams().width = dm.widthPixels * resHRC4W / 1008;
        _input_name.getLayoutParams().height = dm.heightPixels * resHRC4H / 756;
        // setTextSize with a plain number takes scaled pixels, so the text grows with the screen
        // width: 1920 * 16 / 1008 gives 30.
        _input_name.setTextSize(dm.widthPixels * 16 / 1008);
        _input_pwd.getLayoutParams().width = dm.widthPixels * resHRC4W / 1008;
        _input_pwd.getLayoutParams().height = dm.heightPixels * resHRC4H / 756;
        _input_pwd.setTextSize(dm.widthPixels * 16 / 1008);

        ((ViewGroup.MarginLayoutParams) _btn.getLayoutParams()).leftMargin =
                _FormRC.getLayoutParams().width - _btn.getLayoutParams().width - LpBtnRR;
        ((ViewGroup.MarginLayoutParams) _btn.getLayoutParams()).topMargin = LpBtnTR;
        ((ViewGroup.MarginLayoutParams) _btn.getLayoutParams()).rightMargin = LpBtnRR;

        ((ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams()).leftMargin = LpBtnRR;
        ((ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams()).topMargin = LpBtnTL;
        ((ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams()).rightMargin =
                _FormRC.getLayoutParams().width - _btn.getLayoutParams().width - LpBtnRR;
        ((ViewGroup.MarginLayoutParams) _FormRC.getLayoutParams()).leftMargin = LpBtnLL;
        ((ViewGroup.MarginLayoutParams) _input_name.getLayoutParams()).topMargin = LpFromT;
        ((ViewGroup.MarginLayoutParams) _input_name.getLayoutParams()).leftMargin = LpFromL;
        ((ViewGroup.MarginLayoutParams) _input_name.getLayoutParams()).rightMargin = LpFromR;
        ((ViewGroup.MarginLayoutParams) _input_pwd.getLayoutParams()).topMargin = LpFrom3T;
        ((ViewGroup.MarginLayoutParams) _input_pwd.getLayoutParams()).leftMargin = LpFromL;
        ((ViewGroup.MarginLayoutParams) _input_pwd.getLayoutParams()).rightMargin = LpFromR;

        // Logs the display size and the background's intrinsic size at error level under the
        // MainActivity tag.
        Log.e("MainActivity", "Bounds. = " + dm.heightPixels);
        Log.e("MainActivity", "Bounds.getIntrinsicHeight = " + drawable.getIntrinsicHeight());
        Log.e("MainActivity", "Bounds.getIntrinsicWidth =  " + drawable.getIntrinsicWidth());
        Log.e("MainActivity", "Bounds.getIntrinsicWidth = " + dm.widthPixels);
        Log.e("MainActivity", "Bounds.getIntrinsicWidth = " + dm.heightPixels);
    }

    /**
     * 竖屏重新设置屏幕上的元素
     */
    private void portView() {
        // Portrait counterpart of landView. It uses a 720 by 1184 design grid and slightly
        // different base values, and it does not resize the background.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int resHBtnW = 308;   //按钮宽度
        int resHBtnH = 82;    //按钮高度
        int resHRC1L = 14;   //外框距左边的距离
        int resHRC1W = 554;   //外框的宽度
        int resHRC1H = 350;   //外框的高度
        int resHRC2L = 14;    //帐户框距左边的距离
        int resHRC2R = 20;    //帐户框距右边的距离
        int resHRC2T = 22;    //帐户框距上边的距离
        int resHRC3T = 124;   //密码框距上边的距离
        int resHRC4W = 514;   //输入框的宽度
        int resHRC4H = 88;    //输入框的高度
        int resHSLPLR = 24;    //按钮距外框边的距离

        //注册按钮
        Button _btn = (Button) this.findViewById(this.getIdentifier("RegsignUpBtn", "id"));
        //取消按钮
        Button _btnCancel = (Button) this.findViewById(this.getIdentifier("CancelBtn", "id"));
        //密码输入框
        EditText _input_pwd = (EditText) this.findViewById(this.getIdentifier("RegeditPassword", "id"));
        //帐户输入框
        EditText _input_name = (EditText) this.findViewById(this.getIdentifier("RegeditUsername", "id"));
        //外框
        RelativeLayout _FormRC = (RelativeLayout) this.findViewById(this.getIdentifier("RegForm", "id"));

        //根据屏幕比例调整各个元素的大小和位置
        int LpBtnLL = dm.widthPixels * resHRC1L / 720;
        int LpBtnTL = dm.heightPixels * 245 / 1184;
        int LpBtnTR = dm.heightPixels * 245 / 1184;
        int LpBtnRR = dm.widthPixels * resHSLPLR / 720;
        int LpFromL = dm.widthPixels * resHRC2L / 720;
        int LpFromR = dm.widthPixels * resHRC2R / 720;
        int LpFromT = dm.heightPixels * resHRC2T / 1184;
        int LpFrom3T = dm.heightPixels * resHRC3T / 1184;
        int LpBtnSpace = dm.heightPixels * 20 / 1184;


        // On a 1080 by 1920 screen the button is 1080*308/720 = 462 wide and 1920*82/1184 = 132
        // high, the form is 831 wide and the edge gap is 36. The confirm button's left margin
        // below is therefore 831 - 462 - 36 = 333.
        _btn.getLayoutParams().width = dm.widthPixels * resHBtnW / 720;
        _btn.getLayoutParams().height = dm.heightPixels * resHBtnH / 1184;
        _btnCancel.getLayoutParams().width = dm.widthPixels * 192 / 720;
        _btnCancel.getLayoutParams().height = dm.heightPixels * resHBtnH / 1184;
        _FormRC.getLayoutParams().width = dm.widthPixels * resHRC1W / 720;
        _FormRC.getLayoutParams().height = dm.heightPixels * resHRC1H / 1184;
        _input_name.getLayoutParams().width = dm.widthPixels * resHRC4W / 720;
        _input_name.getLayoutParams().height = dm.heightPixels * resHRC4H / 1184;
        // Text size is 18 grid units here against 16 in landscape, giving 27 on a 1080-pixel-wide
        // screen.
        _input_name.setTextSize(dm.widthPixels * 18 / 720);
        _input_pwd.getLayoutParams().width = dm.widthPixels * resHRC4W / 720;
        _input_pwd.getLayoutParams().height = dm.heightPixels * resHRC4H / 1184;
        _input_pwd.setTextSize(dm.widthPixels * 18 / 720);


        ((ViewGroup.MarginLayoutParams) _btn.getLayoutParams()).leftMargin =
                _FormRC.getLayoutParams().width - _btn.getLayoutParams().width - LpBtnRR;
        ((ViewGroup.MarginLayoutParams) _btn.getLayoutParams()).topMargin = LpBtnTR;
        ((ViewGroup.MarginLayoutParams) _btn.getLayoutParams()).rightMargin = LpBtnRR;


        ((ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams()).leftMargin = LpBtnRR;
        ((ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams()).topMargin = LpBtnTL;
        ((ViewGroup.MarginLayoutParams) _btnCancel.getLayoutParams()).rightMargin =
                _FormRC.getLayoutParams().width - _btn.getLayoutParams().width - LpBtnRR;
        ((ViewGroup.MarginLayoutParams) _FormRC.getLayoutParams()).leftMargin = LpBtnLL;
        ((ViewGroup.MarginLayoutParams) _input_name.getLayoutParams()).topMargin = LpFromT;
        ((ViewGroup.MarginLayoutParams) _input_name.getLayoutParams()).leftMargin = LpFromL;
        ((ViewGroup.MarginLayoutParams) _input_name.getLayoutParams()).rightMargin = LpFromR;
        ((ViewGroup.MarginLayoutParams) _input_pwd.getLayoutParams()).topMargin = LpFrom3T;
        ((ViewGroup.MarginLayoutParams) _input_pwd.getLayoutParams()).leftMargin = LpFromL;
        ((ViewGroup.MarginLayoutParams) _input_pwd.getLayoutParams()).rightMargin = LpFromR;

    }

    /**
     * 界面旋转
     */
    private void resetView() {
        // Picks the layout from the current display shape rather than from a configuration flag. A
        // square display takes the portrait path.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels > dm.heightPixels) {
            landView();
        } else {
            portView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FacebookHelper gets the result first. GoogleHelper is consulted only when Facebook
        // reports it did not handle it.
        if (FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data))
            return;

        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onCloseClick(View view) {

        // With no notice screen registered, this only closes itself. Otherwise it also closes the
        // notice screen and then reports back through CometPassport.loginCallback with this
        // activity.
        if (CometOptions.GuestNoticeActivity == null) finish();
        else {
            CometOptions.GuestNoticeActivity.finish();
            finish();
            CometPassport.model().loginCallback(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout is resolved by name at run time, so the resource must exist under exactly
        // this name in the app package.
        setContentView(getIdentifier("activity_txwy_passport_guestbind", "layout"));

        final FrameLayout mainLayout = (FrameLayout) findView("mainLayout", "id");
        // Tapping the background hides the soft keyboard opened by either input field.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
            }
        });

        // resetView needs the inflated views, so it runs only after setContentView.
        resetView();
        FacebookHelper.model().onCreate(this, savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    public void onGuestBindClick(View view) {
        // The debounce stamp is taken before validation. After an empty-field warning, another
        // press within 3 seconds is therefore ignored.
        if (!checkLastClickTime()) return;

        EditText inputEmail = (EditText) findView("RegeditUsername", "id");
        EditText inputPassword = (EditText) findView("RegeditPassword", "id");
        // Checks the username first, then the password, and stops at the first empty one: focus
        // moves to that field and a message from the named string resource is shown.
        if (inputEmail.getText().length() == 0) {
            inputEmail.setFocusable(true);
            inputEmail.requestFocus();
            NotifyWnd.show(this.getString(this.getIdentifier("MSG_INPUT_USERNAME", "string")));
            return;
        }
        if (inputPassword.getText().length() == 0) {
            inputPassword.setFocusable(true);
            inputPassword.requestFocus();
            NotifyWnd.show(this.getString(this.getIdentifier("MSG_INPUT_PASSWORD", "string")));
            return;
        }
        // The reason is "inside" when a notice screen is registered, which is closed first, and
        // "guestupgrade" otherwise.
        String strReason = "guestupgrade";
        if (CometOptions.GuestNoticeActivity != null) {
            strReason = "inside";
            CometOptions.GuestNoticeActivity.finish();
        }
        // Text is passed exactly as typed. Only emptiness is checked, and nothing is trimmed.
        CometPassport.model().guestBind(inputEmail.getText().toString(),
                inputPassword.getText().toString(), strReason);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FacebookHelper.model().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Re-registers on every start so CometOptions.appActivity points back here after another
        // activity, such as the notice screen, has set it.
        CometOptions.appActivity = this;
        super.onStart();

        // For games that GameInfo marks as old, except the four app ids listed, the username is
        // filled from CometPreferences and locked, so only a password is entered.
        if (GameInfo.isOldGame(PassportHelper.model(this).m_appid) &&
                !PassportHelper.model(this).m_appid.equals("130014") &&
                !PassportHelper.model(this).m_appid.equals("130016") &&
                !PassportHelper.model(this).m_appid.equals("130017") &&
                !PassportHelper.model(this).m_appid.equals("130018")) {

            ((EditText) findView("RegeditUsername", "id")).setText(CometPreferences.getUsername());
            ((EditText) findView("RegeditUsername", "id")).setEnabled(false);
        }

        // A positive logoSrcId replaces the layout's logo image; 0 or less keeps the one from the
        // layout.
        if (CometOptions.logoSrcId > 0) {
            ((ImageView) this.findView("imageLogo", "id")).setImageDrawable(getResources().getDrawable(CometOptions.logoSrcId));
        }

        FacebookHelper.model().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        FacebookHelper.model().onStop();
    }

}
