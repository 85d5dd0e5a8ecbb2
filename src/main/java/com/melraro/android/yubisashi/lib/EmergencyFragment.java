/*
 * Shows the bundled emergency page in the shared web screen and selects the drawer's emergency
 * title on each resume.
 */
package com.melraro.android.yubisashi.lib;

import com.melraro.android.yubisashi.lib.settings.ServerUrl;

/**
 * The bundled emergency page.
 */
public class EmergencyFragment extends WebViewFragment {

	@Override
	protected void loadPage() {
		mWebView.loadUrl(ServerUrl.getOfflineUrlEmergency());
	}

	@Override
	public void onResume() {
		super.onResume();
		setScreen(MainActivity.MENU_INDEX_EMERGENCY);
	}
}
