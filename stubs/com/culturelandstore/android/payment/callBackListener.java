/*
 * Stand-in for the Korean store's payment callbacks (com.culturelandstore.android.payment
 * .callBackListener). The stand-in Payment calls signInCallBack, productsCallBack,
 * paymentCallBack and closeCallBack with JSON strings carrying "retCode".
 */
package com.culturelandstore.android.payment;

public interface callBackListener {
	void alertStatusCallBack(String response);

	void signInCallBack(String response);

	void openCallBack();

	void historyCallBack(String response);

	void productsCallBack(String response);

	void paymentCallBack(String response);

	void closeCallBack(String response);
}
