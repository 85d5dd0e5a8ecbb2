package com.melraro.android.yubisashi.lib;

import android.os.Bundle;

import com.melraro.android.yubisashi.lib.settings.ServerUrl;

/**
 * The bundled emergency page.
 */
public class EmergencyFragment extends WebViewFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView.loadUrl(ServerUrl.getOfflineUrlEmergency());
	}

	@Override
	public void onResume() {
		super.onResume();
		setScreen(MainActivity.MENU_INDEX_EMERGENCY);
	}
}
