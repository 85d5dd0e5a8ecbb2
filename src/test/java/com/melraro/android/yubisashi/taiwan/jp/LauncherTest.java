/*
 * Checks that the running application is the app class and the same object SettingManager holds as
 * its context, that a freshly set-up DownloadConfirmActivity has its WebView, confirm image and
 * both tagged download fragments with the action bar hidden, and how its WebView client routes
 * links that lead out of the app's own pages.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melraro.android.yubisashi.lib.settings.ServerUrl;
import com.melraro.android.yubisashi.lib.settings.SettingManager;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.DownloadConfirmActivity;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.S3DownloadBookFragment;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.S3SyncFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void applicationAndLauncherStart() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof YubiCatalogApp);
		// Code that reads settings through SettingManager.GetContext gets this same application
		// object.
		assertEquals(RuntimeEnvironment.getApplication(), SettingManager.GetContext());

		DownloadConfirmActivity activity = Robolectric.buildActivity(DownloadConfirmActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.webView) instanceof WebView);
		assertNotNull(activity.findViewById(R.id.imageViewDownloadConfirm));
		// Both fragments are looked up by the tags they were added under, so renaming a tag breaks
		// these lookups.
		assertTrue(activity.getFragmentManager().findFragmentByTag("sync_fragment") instanceof S3SyncFragment);
		assertTrue(activity.getFragmentManager().findFragmentByTag("download_content_fragment") instanceof S3DownloadBookFragment);
		assertTrue(!activity.getActionBar().isShowing());

		// a link out of the app's own pages opens in the browser
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// An outside link returns true and starts an ACTION_VIEW intent carrying the same URL,
		// while the start URL returns false so the WebView loads it itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ServerUrl.getUrlStart()));
	}
}
