/*
 * Stand-in for Tapjoy's currency balance listener (com.tapjoy.TJGetCurrencyBalanceListener),
 * answered by the stand-in Tapjoy.getCurrencyBalance.
 */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
	void onGetCurrencyBalanceResponse(String currencyName, int balance);
}
