package com.melraro.android.yubisashi.lib.map;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.WebViewFragment;
import com.melraro.android.yubisashi.lib.actionMenuMapListenerInterface;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;

import im.delight.android.location.SimpleLocation;

/**
 * The map page; the map-type item swaps it with the navigator page. Leaving the screen hands
 * the current location to MainActivity ("custom-event-name"), which picks the data set near it.
 */
public class MapFragmentYubi extends WebViewFragment implements actionMenuMapListenerInterface {

	private boolean mNavigator = false;

	@Override
	protected void loadPage() {
		mWebView.loadUrl(ServerUrl.getUrl(ServerUrl.URL_MAP));
	}

	@Override
	public void onResume() {
		super.onResume();
		setScreen(MainActivity.MENU_INDEX_MAP, "menu_map_type");
	}

	@Override
	public void onPause() {
		super.onPause();
		SimpleLocation location = new SimpleLocation(getActivity());
		Intent intent = new Intent("custom-event-name");
		intent.putExtra("message", String.valueOf(location.getLatitude()));
		intent.putExtra("message2", String.valueOf(location.getLongitude()));
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public void actionMenuSwitching() {
		mNavigator = !mNavigator;
		mWebView.loadUrl(ServerUrl.getUrl(mNavigator ? ServerUrl.GPS_NAVIGATOR : ServerUrl.URL_MAP));
	}
}
