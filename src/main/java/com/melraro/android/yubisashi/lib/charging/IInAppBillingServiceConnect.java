package com.melraro.android.yubisashi.lib.charging;

/**
 * In-app billing codes. Nothing in this app starts a purchase.
 */
public interface IInAppBillingServiceConnect {
	int BILLING_RESPONSE_RESULT_OK = 0;
}
