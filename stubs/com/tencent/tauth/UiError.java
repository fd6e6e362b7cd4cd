/*
 * Stand-in for the Tencent QQ SDK's error value (com.tencent.tauth.UiError): a code, a message
 * and a detail, handed to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError code=" + errorCode + " message=" + errorMessage + " detail=" + errorDetail;
	}
}
