/*
 * Loads the tutorial page in a WebView with JavaScript on. The activity ends with RESULT_OK when
 * the page navigates to a URL starting with the close URI, or when Back is pressed.
 */
package com.melraro.android.yubisashi.lib.userInterface.initiraize;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;

/**
 * ゆびさし の最初の画面: the tutorial page. Its close link or Back returns to MainActivity.
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_web_view);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links starting with the close URI are intercepted. Returning false lets the
				// WebView load every other link itself.
				if (url.startsWith(ServerUrl.getCloseUri())) {
					close();
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(ServerUrl.getTutorialUri());
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		setResult(RESULT_OK);
		finish();
	}
}
