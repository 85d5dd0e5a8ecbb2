package com.melraro.android.yubisashi.lib;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A screen that shows a web page. The page's links open in the same view, and MainActivity
 * holds the view so that Back goes through its history.
 */
public class WebViewFragment extends Fragment {

	protected WebView mWebView;
	protected Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		((MainActivity) getActivity()).setmWebView(mWebView);
		return view;
	}

	/**
	 * Sets the drawer title of this screen and shows only the given action bar items.
	 */
	protected void setScreen(int menuIndex, String... item_list) {
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitle(activity.getMPlanetTitles()[menuIndex]);
		activity.setActionbarMenuItems(item_list);
	}
}
