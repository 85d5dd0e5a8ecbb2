/*
 * Drives the launcher and the main activity under Robolectric through first-run download,
 * re-download after the archive changes, offline pages with their Retry and Close links, Back
 * handling, download progress messages and the drawer. Almost every test begins with startMain,
 * whose result the first test checks: contents marked downloaded and InformationFragment on
 * screen. Later steps build a new DownloadConfirmActivity against that installed state and watch
 * whether it starts MainActivity or shows its confirm image. Changing only the archive's
 * modification time is enough to make the launcher ask again, so the test that does this puts the
 * time back in a finally block.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import static com.melraro.android.yubisashi.taiwan.jp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.*;
import com.melraro.android.yubisashi.lib.bookshelf.BookshelfFragment;
import com.melraro.android.yubisashi.lib.map.MapFragmentYubi;
import com.melraro.android.yubisashi.lib.memo.NotesListFragment;
import com.melraro.android.yubisashi.lib.send.ActivitySplashScreen;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.IndexSearchFragment;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.DownloadConfirmActivity;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.StartActivity;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Contents: sync, download, and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

	/**
	 * Archive the launcher checks; changedObjectAsksToDownloadAgain moves its modification time
	 * forward to make it look changed and then restores it, so every other test sees the same
	 * object.
	 */
	private static final File OBJECT = new File("stubs/server/run/bucket/yubisashi-contents/taiwan_jp.zip");

	@Test
	public void firstRunConfirmsDownloadsAndShowsInformation() throws Exception {
		// startMain ends with the contents installed, so the assertions below describe the state a
		// first run leaves behind.
		MainActivity main = startMain();
		assertTrue(AppPreferences.isContentsDownloded());
		// The book id the main activity was started with must equal the stored one; getIntExtra
		// returns -1 when the extra is absent.
		assertEquals(main.getIntent().getIntExtra("contentBookId", -1), AppPreferences.GetYubiContentBookId());
		assertTrue(shown(main) instanceof InformationFragment);
		assertEquals("Information", main.getActionBar().getTitle());
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Twelve drawer rows, one for each entry of the screens array in
		// drawerItemsOpenTheirScreens.
		assertEquals(12, drawer.getAdapter().getCount());
		// Analytics must stay in dry-run mode under test, which keeps the library from sending its
		// data.
		assertTrue(GoogleAnalytics.getInstance(main).isDryRunEnabled());
	}

	@Test
	public void nextRunWithTheSameObjectGoesStraightToTheMainScreen() throws Exception {
		startMain();
		// setup runs create, start and resume; with the archive unchanged the launcher starts
		// MainActivity and finishes without ever showing its confirm image.
		DownloadConfirmActivity launcher = Robolectric.buildActivity(DownloadConfirmActivity.class).setup().get();
		awaitStarted(MainActivity.class);
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.imageViewDownloadConfirm).getVisibility());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void changedObjectAsksToDownloadAgain() throws Exception {
		startMain();
		long modified = OBJECT.lastModified();
		try {
			// One minute (60000 ms) later than before; setLastModified returns false if the time
			// could not be set, which would leave the launcher seeing an unchanged file.
			assertTrue(OBJECT.setLastModified(modified + 60000));
			DownloadConfirmActivity launcher = Robolectric.buildActivity(DownloadConfirmActivity.class).setup().get();
			final View confirm = launcher.findViewById(R.id.imageViewDownloadConfirm);
			// The visibility is handed to settle as a condition with a 10000 limit instead of
			// being asserted once, right after setup returns.
			settle(() -> confirm.getVisibility() == View.VISIBLE, 10000);
			// Detecting the change also clears the downloaded flag, so a crash at this point would
			// show the download prompt again.
			assertFalse(AppPreferences.isContentsDownloded());
		} finally {
			// Runs even when an assertion fails, so later tests never meet a changed archive.
			OBJECT.setLastModified(modified);
		}
	}

	@Test
	public void offlineWithContentsShowsTheMainScreen() throws Exception {
		startMain();
		// Installed contents let the launcher go on to MainActivity even with the network off.
		setOnline(false);
		Robolectric.buildActivity(DownloadConfirmActivity.class).setup();
		MainActivity main = launch(awaitStarted(MainActivity.class));
		// Information shows the offline page, whose Retry loads the start page once online
		shown(main);
		WebView web = (WebView) main.findViewById(R.id.webView);
		assertEquals("file:///android_asset/en/offline/retry.html", shadowOf(web).getLastLoadedUrl());
		setOnline(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://reloadWebView"));
		assertEquals(ServerUrl.getUrlStart(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void offlineWithoutContentsShowsTheOfflinePageThatRetriesAndCloses() throws Exception {
		// No contents and no network: the launcher shows the retry page in its own WebView instead
		// of moving to the main screen.
		setOnline(false);
		DownloadConfirmActivity launcher = Robolectric.buildActivity(DownloadConfirmActivity.class).setup().get();
		WebView web = (WebView) launcher.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("file:///android_asset/en/offline/retry.html", shadowOf(web).getLastLoadedUrl());

		// Retry while still offline leaves the WebView visible; its return value is not asserted.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://reloadWebView");
		assertEquals(View.VISIBLE, web.getVisibility());
		setOnline(true);
		// Once online, the same Retry link goes ahead and the launcher starts MainActivity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://reloadWebView"));
		assertNotNull(awaitStarted(MainActivity.class));

		DownloadConfirmActivity second = Robolectric.buildActivity(DownloadConfirmActivity.class).create().get();
		WebView web2 = (WebView) second.findViewById(R.id.webView);
		assertTrue(shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "native://closeWebView"));
		assertTrue(second.isFinishing());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeClosing() throws Exception {
		MainActivity main = startMain();
		// Emptying the back stack first leaves Back nothing to pop, so onBackPressed falls through
		// to the close confirmation instead.
		main.getFragmentManager().popBackStackImmediate();
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_finish_confirmation), shadowOf(dialog).getMessage());
		assertFalse(main.isFinishing());
		// Only the positive button closes; until then the activity must not be finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backGoesThroughTheWebPageHistoryFirst() throws Exception {
		MainActivity main = startMain();
		shown(main);
		WebView web = (WebView) main.findViewById(R.id.webView);
		shadowOf(web).setCanGoBack(true);   // the page has moved on once
		// With history in the page, Back calls goBack exactly once and the activity keeps
		// InformationFragment instead of asking to close.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(shown(main) instanceof InformationFragment);
	}

	@Test
	public void downloadMessagesShowAndDismissTheProgressDialog() throws Exception {
		MainActivity main = startMain();
		// A started message's arg1, here 8, becomes the progress dialog's maximum.
		main.activityHandler.sendMessage(Message.obtain(main.activityHandler, MainActivity.MESSAGE_DOWNLOAD_STARTED, 8, 0, "tokyo.list"));
		idleFor(0);
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(8, dialog.getMax());
		// An update message's arg1 (3) becomes the progress; an error message then dismisses the
		// dialog.
		main.activityHandler.sendMessage(Message.obtain(main.activityHandler, MainActivity.MESSAGE_UPDATE_PROGRESS_BAR, 3, 0));
		idleFor(0);
		assertEquals(3, dialog.getProgress());
		main.activityHandler.sendMessage(Message.obtain(main.activityHandler, MainActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, "Error"));
		idleFor(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		MainActivity main = startMain();
		// Expected content-frame class for each drawer position; null entries are skipped by the
		// loop, and position 8 expects the class ActivitySplashScreen.
		Class<?>[] screens = { BookshelfFragment.class, null, BookshelfFragment.class, IndexSearchFragment.class,
				YubiChannelFragment.class, EmergencyFragment.class, MapFragmentYubi.class, null,
				ActivitySplashScreen.class, NotesListFragment.class, InformationFragment.class, SettingsFragment.class };
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				shadowOf(drawer).performItemClick(i);
				main.getFragmentManager().executePendingTransactions();
				Fragment fragment = main.getFragmentManager().findFragmentById(R.id.content_frame);
				assertEquals("item " + i, screens[i], fragment.getClass());
				// Positions 0 and 2 both open the bookshelf and share its title, so position 0 is
				// checked against title index 2; e.g. i = 0 expects getMenuTitles()[2], i = 3
				// expects [3].
				assertEquals(main.getMenuTitles()[i == 0 ? 2 : i], main.getActionBar().getTitle());
			}
		}
		// The Yubisashi entry opens no fragment; it starts StartActivity, read back from the next
		// started intent.
		shadowOf(drawer).performItemClick(MainActivity.MENU_INDEX_YUBISASHI);
		assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
