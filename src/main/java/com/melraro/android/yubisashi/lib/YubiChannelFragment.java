/*
 * Loads the server's channel page when a network is connected and the offline page otherwise. The
 * check runs on each load, so Retry on the offline page tries the channel page again.
 */
package com.melraro.android.yubisashi.lib;

import com.melraro.android.yubisashi.lib.etc.AppUtility;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;

/**
 * The channel page online, the offline page offline.
 */
public class YubiChannelFragment extends WebViewFragment {

	@Override
	protected void loadPage() {
		if (AppUtility.isNetWork(mContext)) {
			mWebView.loadUrl(ServerUrl.getUrlWith("channel"));
		} else {
			mWebView.loadUrl(ServerUrl.getUrlOffline(mContext));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setScreen(MainActivity.MENU_INDEX_CHANNEL);
	}
}
