/*
 * Shows one full-screen AdMob interstitial and then closes itself. onCreate requests an ad for the
 * unit id from the shared PassportHelper model. When the ad loads it is shown unless the model's
 * m_is_AdmobShow flag is already set, and the activity finishes when the ad closes or fails to
 * load. Showing sets that flag and decrements adnum, and onDestroy clears the flag for the next
 * time.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class TxwyAdviewActivity extends Activity {

    private InterstitialAd interstitial;
    private Activity ctx;

    private View findView(String resource_id, String resource_type) {
        return findViewById(getIdentifier(resource_id, resource_type));
    }

    /**
     * Maps AdMob error codes to log text; any other code yields an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    private int getIdentifier(String resource_id, String resource_type) {
        return getApplicationContext().getResources().getIdentifier(resource_id, resource_type, getPackageName());
    }

    /**
     * Marks the ad as shown and counts it down in the shared model only after it was really shown;
     * an ad that is not loaded is only logged.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            PassportHelper.model(ctx).m_is_AdmobShow = true;
            PassportHelper.model(ctx).adnum--;
        } else Log.e("AdMob", "Interstitial ad was not ready to be shown.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getIdentifier("txwy_adview", "layout"));

        // ctx lets the anonymous listener finish this activity.
        ctx = this;
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(PassportHelper.model(ctx).ad_unit_id);

        AdRequest adRequest= new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                Log.e("AdMob", "onAdClosed");
                ctx.finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("AdMob", String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));
                ctx.finish();
            }

            @Override
            public void onAdLoaded() {
                Log.e("AdMob", "onAdLoaded");
                // The shared flag keeps a repeated onAdLoaded from showing another ad while one is
                // already up.
                if(!PassportHelper.model(ctx).m_is_AdmobShow)
                    displayInterstitial();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportHelper.model(this).m_is_AdmobShow  = false;
    }
}
