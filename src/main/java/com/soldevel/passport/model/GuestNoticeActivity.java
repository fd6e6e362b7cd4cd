/*
 * Shows a full-screen notice to a guest with two buttons, one starting CometPassport.guestUpgrade
 * and one calling loginCallback, with widget sizes scaled from the display. onResume registers the
 * instance in CometOptions, including CometOptions.GuestNoticeActivity, which the bind screen
 * reads to close this screen and to pick its bind reason. The later button closes this screen
 * through that same static field. Both buttons share one 3-second debounce. Activity results and
 * lifecycle events go to FacebookHelper, and unclaimed results to GoogleHelper.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GuestNoticeActivity extends Activity {
    /**
     * Shared by both buttons, so a press on one blocks the other for the same 3-second window. It
     * is separate from the bind screen's own stamp.
     */
    public static long lastClick = 0;



    /**
     * Accepts a click only when at least 3 whole seconds have passed since the last accepted one,
     * then stores the current second. The first click passes because the stamp starts at 0.
     */
    private boolean checkLastClickTime() {
        long qwLast = System.currentTimeMillis() / 1000;
        if (qwLast - lastClick < 3) {
            return false;
        }
        lastClick = qwLast;
        return true;
    }

    private View findView(String idStr, String type) {
        return this.findViewById(this.getIdentifier(idStr, type));
    }

    private int getIdentifier(String idStr, String type) {
        return getApplicationContext().getResources().getIdentifier(idStr, type, getPackageName());
    }




    /**
     * Landscape layout on a 1008 by 756 grid, overwriting each design value with its scaled pixel
     * size. On 1920 by 1080 the buttons are 1920*332/1008 = 632 by 1080*85/756 = 121, and the top
     * gap is 57.
     */
    private void landView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int resHBtnW = 332;   //按钮宽度
        int resHBtnH = 85;    //按钮高度
        int resHRC1L = 270;   //按钮距左边的距离
        int resHImgW = 553;    //图片宽度
        int resHImgH = 220;    //图片高度
        int resBtnTop = 40;
        resHBtnH = dm.heightPixels * resHBtnH / 756;
        resHBtnW = dm.widthPixels * resHBtnW / 1008;
        resHImgH = dm.heightPixels * resHImgH / 756;
        resHImgW = dm.widthPixels * resHImgW / 1008;
        resHRC1L = dm.widthPixels * resHRC1L / 1008;
        resBtnTop = dm.heightPixels * resBtnTop / 756;

        Button btnBind = (Button) this.findViewById(this.getIdentifier("btnBind", "id"));
        Button btnLater = (Button) this.findViewById(this.getIdentifier("btnLater", "id"));
        ImageView imageNotice = (ImageView) this.findViewById(this.getIdentifier("imageNotice", "id"));


        // Heights are set before the margins because btnBind's top margin reads btnLater's height
        // back. btnLater gets the top gap and btnBind the gap plus one button height, 57 + 121 =
        // 178 in the example.
        btnBind.getLayoutParams().width = resHBtnW;
        btnBind.getLayoutParams().height = resHBtnH;
        btnLater.getLayoutParams().width = resHBtnW;
        btnLater.getLayoutParams().height = resHBtnH;
        imageNotice.getLayoutParams().width = resHImgW;
        imageNotice.getLayoutParams().height = resHImgH;

        ((ViewGroup.MarginLayoutParams) btnBind.getLayoutParams()).leftMargin = resHRC1L;
        ((ViewGroup.MarginLayoutParams) btnBind.getLayoutParams()).topMargin = resBtnTop + btnLater.getLayoutParams().height;
        ((ViewGroup.MarginLayoutParams) btnLater.getLayoutParams()).leftMargin = resHRC1L;
        ((ViewGroup.MarginLayoutParams) btnLater.getLayoutParams()).topMargin = resBtnTop;
    }

    /**
     * Portrait layout on a 720 by 1184 grid. Unlike landscape, it also positions the notice image.
     */
    private void portView() {
        Log.e("port", "go");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int resHBtnW = 332;   //按钮宽度
        int resHBtnH = 79;    //按钮高度
        int resHRC1L = 65;   //按钮距左边的距离
        int resHRC2T = 40;    //按钮距上边的距离
        int resHImgW = 553;    //图片宽度
        int resHImgH = 220;    //图片高度
        int resHImgTop = 420;
        resHBtnH = dm.heightPixels * resHBtnH / 1184;
        resHBtnW = dm.widthPixels * resHBtnW / 720;
        resHImgH = dm.heightPixels * resHImgH / 1184;
        resHImgW = dm.widthPixels * resHImgW / 720;
        resHRC1L = dm.widthPixels * resHRC1L / 720;
        resHRC2T = dm.heightPixels * resHRC2T / 1184;
        resHImgTop = dm.heightPixels * resHImgTop / 1184;

        Button btnBind = (Button) this.findViewById(this.getIdentifier("btnBind", "id"));
        Button btnLater = (Button) this.findViewById(this.getIdentifier("btnLater", "id"));
        ImageView imageNotice = (ImageView) this.findViewById(this.getIdentifier("imageNotice", "id"));



        // On 1080 by 1920, the image top is 1920*420/1184 = 681, its height 356 and the gap 64.
        // btnBind's top margin is then 356 + 681 - 64 = 973, while btnLater keeps 64. The image
        // height is assigned here first because that margin reads it back.
        btnBind.getLayoutParams().width = resHBtnW;
        btnBind.getLayoutParams().height = resHBtnH;
        btnLater.getLayoutParams().width = resHBtnW;
        btnLater.getLayoutParams().height = resHBtnH;
        imageNotice.getLayoutParams().width = resHImgW;
        imageNotice.getLayoutParams().height = resHImgH;

        ((ViewGroup.MarginLayoutParams) imageNotice.getLayoutParams()).topMargin = resHImgTop;

        ((ViewGroup.MarginLayoutParams) btnBind.getLayoutParams()).leftMargin = resHRC1L;
        ((ViewGroup.MarginLayoutParams) btnBind.getLayoutParams()).topMargin = imageNotice.getLayoutParams().height + resHImgTop-resHRC2T;
        ((ViewGroup.MarginLayoutParams) btnLater.getLayoutParams()).leftMargin = resHRC1L;
        ((ViewGroup.MarginLayoutParams) btnLater.getLayoutParams()).topMargin = resHRC2T;


    }

    /**
     * 界面旋转
     */
    private void resetView() {
        // Square or taller displays take the portrait path.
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
        // FacebookHelper gets the result first. GoogleHelper sees it only when Facebook did not
        // handle it.
        if (FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data))
            return;

        GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    public void onBindClick(View view) {
        if (!checkLastClickTime()) return;

        // Hands this activity and PassportHelper's stored delegate to guestUpgrade. This screen is
        // not closed here.
        CometPassport.model().guestUpgrade(this, PassportHelper.model(this).m_signin_delegete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getIdentifier("activity_txwy_passport_guestnotice", "layout"));

        FrameLayout mainLayout = (FrameLayout) findView("mainLayout", "id");


        // Runs after setContentView so the views it sizes exist.
        resetView();
        FacebookHelper.model().onCreate(this, savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onLaterClick(View view) {
        if (!checkLastClickTime()) return;

        // Calls loginCallback before closing. The screen is closed through
        // CometOptions.GuestNoticeActivity, which onResume set to this instance.
        CometPassport.model().loginCallback(this);

        CometOptions.GuestNoticeActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on resume rather than on construction. Until this screen first
        // resumes, the bind screen still sees whatever value these fields held before.
        CometOptions.appActivity = this;
        CometOptions.regActivity = this;
        CometOptions.GuestNoticeActivity = this;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        FacebookHelper.model().onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        CometOptions.appActivity = this;
        super.onStart();

        // A positive logoSrcId replaces the layout's logo image.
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
