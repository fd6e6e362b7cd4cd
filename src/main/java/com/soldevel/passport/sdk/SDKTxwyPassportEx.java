/*
 * Static entry points for the game: an inventory callback contract, a hash of the app's signing
 * certificates, and a Google Play payment that goes straight to CometIabHelper.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.soldevel.passport.model.CometIabHelper;
import com.soldevel.passport.model.billing.SkuDetails;

import java.security.MessageDigest;
import java.util.List;

public class SDKTxwyPassportEx {
	public interface InventoryDelegete {
		void txwyDidInventory();

		void txwyDidInventory(List<SkuDetails> inventory);
	}

	// Facebook 要登记的 key hash：应用签名的 SHA-1，Base64
	public static String getFacebookHashKey(Activity ctx) {
		// Each certificate adds 28 Base64 characters (20 SHA-1 bytes) with no separator, so two
		// certificates give 56. On any error, the keys built so far are returned, possibly empty.
		String keys = "";
		try {
			Signature[] signatures = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			for (int i = 0; signatures != null && i < signatures.length; i++) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signatures[i].toByteArray());
				keys += Base64.encodeToString(md.digest(), Base64.NO_WRAP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keys;
	}

	public static void passportGooglePay(Activity ctx, String svrId, String sku, String mark,
			SDKTxwyPassport.PassportPayDelegete delegete) {
		CometIabHelper.model().pay(ctx, svrId, sku, mark, delegete);
	}
}
