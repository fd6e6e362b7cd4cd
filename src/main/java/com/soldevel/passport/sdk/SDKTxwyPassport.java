/*
 * Groups the callback contracts as nested interfaces: sign-in, two pay variants, Amazon inventory,
 * and several with no methods at all.
 */
package com.soldevel.passport.sdk;

import com.amazon.device.iap.model.Product;

import java.util.Map;

/**
 * The delegates that the game hands in (PassportHelper.m_..._delegete) to hear the SDK's results.
 */
public class SDKTxwyPassport {
	public interface SignInDelegete {
		void txwyDidSignIn(String uid, String uname, String sid);
	}

	/**
	 * The mark given to a pay call comes back in txwyDidPay and txwyPayCancelled, as PaymentTest
	 * shows with mark m1.
	 */
	public interface PassportPayDelegete {
		void txwyWillPay(String sku, int amount, String currency, int count);

		void txwyDidPay(String sku, int amount, String currency, int count, String mark);

		void txwyPayCancelled(String mark);
	}

	/**
	 * In PaymentTest this receives Amazon product data: txwyWillPay gets the price string in its
	 * third parameter and 0 as the amount.
	 */
	public interface PayDelegete {
		void txwyWillPay(String sku, int amount, String currency, int count);

		void txwyDidPay(String sku, int amount, String currency, int count);

		void txwyPayCancelled();
	}

	public interface OtherPayDelegete {
	}

	public interface guestUpgradeDelegete {
	}

	public interface BindFBDelegete {
	}

	public interface feedDelegete {
	}

	public interface snsGetDelegete {
	}

	public interface snsRewardsDelegete {
	}

	public interface AmazonInventoryDelegete {
		void amazonDidInventory();

		void amazonDidInventory(Map<String, Product> products);
	}
}
