/*
 * Starts a QQ sign-in through the Tencent SDK and passes the returned openid to
 * CometPassport.model().signWithQq along with the calling activity. If the SDK already has a valid
 * session, the call logs out instead of logging in, so successive calls alternate.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QqHelper  {
	static String  AppID="YOUR_QQ_APP_ID";
	static  String  Tag="Third_Qq";
	static String Scope="all";
	public static void login(final Activity ctx) {
		 final Tencent mTencent;
	     mTencent = Tencent.createInstance(QqHelper.AppID, ctx);
	     IUiListener listener = new IUiListener() {
	            @Override
	            public void onError(UiError e) {
	               Log.e(QqHelper.Tag,"onError");
	               Log.e(QqHelper.Tag,e.toString());
	                Log.e("onError:", "code:" + e.errorCode + ", msg:"
	                        + e.errorMessage + ", detail:" + e.errorDetail);
	            }
	            @Override
	            public void onComplete(Object response) {
	                Log.e("onComplete","login response received");
	                JSONObject json = (JSONObject) response;
	                String openID = json.optString("openid");
	                String expires_in = json.optString("expires_in");
	                Log.e(QqHelper.Tag,openID);
	           	    Log.e(QqHelper.Tag,expires_in);
	           	    // Sign-in continues only when the response carries openid; otherwise the
	           	    // response is just logged.
	           	    if(json.has("openid")){
	           	    	try {
							CometPassport.model().signWithQq(json.getString("openid"),ctx);
						} catch (JSONException e) {
							e.printStackTrace();
						}
	           	    }
	            }
	            @Override
	            public void onCancel() {
	            	Log.e(QqHelper.Tag,"onCancel");
	            }
	        };
	    // Any exception from login or logout is logged and not rethrown, so the caller gets no
	    // failure signal.
	    try{
	        if (!mTencent.isSessionValid()) {
		        	mTencent.login(ctx, Scope, listener);
		        } else {
		            mTencent.logout(ctx);
		        }
	        }
	        catch(Exception e)
		      {
		    	  Log.e(QqHelper.Tag,"22");
		      }
	}
}
