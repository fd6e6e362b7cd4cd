/*
 * Wraps the Tapjoy offer wall. At activity creation it reads the app's Tapjoy setting from
 * GameInfo, stores the pair on PassportHelper and connects with the key. Later calls show the
 * offers or pop up the current currency name and balance.
 */
package com.soldevel.passport.model;

import android.app.Activity;

import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;

// Tapjoy 积分墙
public class Advertise {
	private static Advertise m_obj = null;

	public static Advertise model() {
		if (m_obj == null) {
			m_obj = new Advertise();
		}
		return m_obj;
	}

	// {appid, appkey}，这个应用没有 Tapjoy 时为 null
	public static String[] getTapjoy(String appid) {
		// The setting is split on commas, e.g. "x,y" gives {"x","y"}.
		String tapjoy = GameInfo.get(appid, "tapjoy", "");
		return tapjoy.length() == 0 ? null : tapjoy.split(",");
	}

	public static void tapjoyOnCreate(Activity ctx) {
		String[] tapjoy = getTapjoy(PassportHelper.model(ctx).m_appid);
		if (tapjoy != null) {
			PassportHelper.model(ctx).m_tapjoy_appid = tapjoy[0];
			PassportHelper.model(ctx).m_tapjoy_appkey = tapjoy[1];
			// Only the second element, the key, is passed to connect.
			Tapjoy.connect(ctx, tapjoy[1]);
		}
	}

	public static void onOffersClick() {
		Tapjoy.showOffers();
	}

	public void getTapjoyPoints() {
		Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
			public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
				NotifyWnd.show(currencyName + ": " + balance);
			}
		});
	}
}
