package com.melraro.android.yubisashi.lib.userInterface.initiraize;

/**
 * Result of S3SyncFragment.sync, reported on the main thread.
 */
public interface SyncCallbacks {
	void onFail(Exception ex);
	void onComplete();
	void showToast(String msg);
}
