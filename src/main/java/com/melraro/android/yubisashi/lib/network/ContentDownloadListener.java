package com.melraro.android.yubisashi.lib.network;

/**
 * Progress of a content download, reported on the main thread.
 */
public interface ContentDownloadListener {
	void onFragmentUpdate();
	void onErrorDownload();
	void onComplete(Integer contentBookId);
}
