package com.melraro.android.yubisashi.lib;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melraro.android.yubisashi.lib.settings.ServerUrl;

/**
 * A screen that shows a web page. The page's links open in the same view, and MainActivity
 * holds the view so that Back goes through its history. The offline page's Retry loads the
 * screen's page again and its Close closes, as in the launcher.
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
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				if (url.startsWith(ServerUrl.getReloadUri())) {
					loadPage();
				} else if (url.startsWith(ServerUrl.getCloseUri())) {
					getActivity().finish();
				} else {
					return false;
				}
				return true;
			}
		});
		((MainActivity) getActivity()).setmWebView(mWebView);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPage();
	}

	/**
	 * Loads the screen's own page.
	 */
	protected void loadPage() {
	}

	/**
	 * Sets the drawer title of this screen and shows only the given action bar items.
	 */
	protected void setScreen(int menuIndex, String... item_list) {
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitle(activity.getMenuTitles()[menuIndex]);
		activity.setActionbarMenuItems(item_list);
	}
}
