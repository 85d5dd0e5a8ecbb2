/*
 * Chooses the page by connectivity on every load: the server start page when a network is
 * connected, the offline page otherwise. The offline page's Retry calls loadPage again, so it
 * rechecks the network.
 */
package com.melraro.android.yubisashi.lib;

import com.melraro.android.yubisashi.lib.etc.AppUtility;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;

/**
 * お知らせ: the start page online, the offline page offline.
 */
public class InformationFragment extends WebViewFragment {

	@Override
	protected void loadPage() {
		if (AppUtility.isNetWork(mContext)) {
			mWebView.loadUrl(ServerUrl.getUrlStart());
		} else {
			mWebView.loadUrl(ServerUrl.getUrlOffline(mContext));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setScreen(MainActivity.MENU_INDEX_INFORMATION);
	}
}
