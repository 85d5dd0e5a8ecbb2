/*
 * Drives the Send feature end to end under Robolectric against a server on localhost port 18443.
 * Each test starts a fresh main activity, grants fine location and turns on the GPS provider. It
 * then walks the screens by clicking or touching views and checking which fragment `shown`
 * reports. Helpers read view text, WebView URLs, DSinfo.db rows, the stored UUID and downloaded
 * files, and wait through `settle` and `idleFor` until asynchronous work lands, such as the terms
 * text, the UUID, the data set rows and the files. Most tests first call `register` to finish
 * first-time setup on the about screen; `nearTaipeiStation` builds on it.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import static com.melraro.android.yubisashi.taiwan.jp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.InformationFragment;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.memo.NotesListFragment;
import com.melraro.android.yubisashi.lib.send.*;
import com.melraro.android.yubisashi.lib.send.db.LocationDataSource;
import com.melraro.android.yubisashi.lib.send.library.init_func;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import artracker.ImageTargetTracker;

/** Send: setup, settings, about, data sets, scan and history, with the app's server. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

	/**
	 * The activity from `startMain`, replaced in each `setUp`; every helper below finds its views
	 * through it.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = startMain();
		// With the permission granted and GPS on in the shadows, tests can place the device with
		// `setLocation` and the Send screens can read it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Closes the main screen, so its screens stop listening for the location. */
	@After
	public void tearDown() {
		lastController.pause().stop().destroy();
	}

	/**
	 * The assertion message is built before the click runs, so on failure it names the screen that
	 * was showing. `performClick` returns true only when a click listener handled the view; the
	 * fragment shown after the click is returned.
	 */
	private Fragment click(int id) {
		assertTrue("click on " + shown(main), main.findViewById(id).performClick());
		return shown(main);
	}

	/**
	 * Sends only an ACTION_DOWN at (0,0), with down time and event time both now, and no
	 * ACTION_UP. Only handlers that act on the press itself fire, as on the scan result screen
	 * below.
	 */
	private Fragment touch(int id) {
		shown(main);
		long now = SystemClock.uptimeMillis();
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return shown(main);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The last URL the shadow WebView was asked to load, not content fetched from the server.
	 */
	private String page(int id) {
		return shadowOf((WebView) main.findViewById(id)).getLastLoadedUrl();
	}

	/**
	 * Waits, with a 10000 limit, until the shown fragment is an instance of `screen`, for screens
	 * that return on their own rather than at once.
	 */
	private void await(final Class<?> screen) {
		settle(() -> screen.isInstance(shown(main)), 10000);
	}

	/** Opens the drawer's Send item; the splash routes after two seconds. */
	private Fragment send() {
		main.selectItem(MainActivity.MENU_INDEX_SEND);
		// Running the pending transaction at once lets the next line see the splash in
		// content_frame before it routes.
		main.getFragmentManager().executePendingTransactions();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ActivitySplashScreen);
		// Advancing the main looper by the splash's two seconds runs its routing. Before setup it
		// leads to SettingFirstFragment; once SettingCompletion is 1 it leads to
		// AboutScreenFragment.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shown(main);
	}

	/**
	 * Requests `path` with language "en" and returns only the first response line, e.g.
	 * "OK,f,199004" for a profile.
	 */
	private static String server(String path) throws Exception {
		URL url = new URL("https://localhost:18443" + path);
		BufferedReader in = new BufferedReader(new InputStreamReader(
				init_func.makeForceConnection(url, "en").getInputStream()));
		String line = in.readLine();
		in.close();
		return line;
	}

	/**
	 * Reads the data set's row from DSinfo.db and returns the text after the last "||". For
	 * example, "x||y||0" gives "0".
	 */
	private String flag(String dataSet) {
		LocationDataSource db = new LocationDataSource(main);
		db.open();
		String row = String.valueOf(db.getDsDataName(dataSet));
		db.close();
		return row.substring(row.lastIndexOf("||") + 2);
	}

	/**
	 * Empty until registration stores AppUUID; code that needs the UUID waits for it to be
	 * non-empty.
	 */
	private String uuid() {
		return main.getSharedPreferences("SettingID", Context.MODE_PRIVATE).getString("AppUUID", "");
	}

	/** The first-time setup, from the drawer to the about screen. */
	private void register(int gender, int year, int month, int day) {
		assertTrue(send() instanceof SettingFirstFragment);
		terms();
		assertTrue(click(R.id.setting00_button1) instanceof Setting01Fragment);
		assertTrue(click(gender) instanceof Setting02Fragment);
		((DatePicker) main.findViewById(R.id.birth_day)).updateDate(year, month - 1, day);
		assertTrue(click(R.id.setting_02_button02) instanceof Setting03Fragment);
		assertTrue(click(R.id.setting03_button2) instanceof Setting04Fragment);
		// The UUID is written only after the server answers, so leaving Setting04 before then
		// would skip it.
		settle(() -> !uuid().equals(""), 10000);
		assertTrue(click(R.id.setting_04_button01) instanceof AboutScreenFragment);
	}

	/** Opens the terms, once the server's text shows. */
	private void terms() {
		assertTrue(click(R.id.settingfirst_button01) instanceof Setting00Fragment);
		settle(() -> text(R.id.agreement_text).startsWith("Terms of use of Send"), 10000);
	}

	private static File sendFile(String name) {
		// Downloaded data set files sit under app_send in external storage.
		return new File(Environment.getExternalStorageDirectory(), "app_send/" + name);
	}

	private void awaitDataSetFiles(String dataSet) {
		// A missing file has length 0, so each of the .list, .xml and .dat files must both exist
		// and have content.
		settle(() -> sendFile(dataSet + ".list").length() > 0 && sendFile(dataSet + ".xml").length() > 0
				&& sendFile(dataSet + ".dat").length() > 0, 10000);
	}

	/** Waits for the server's data sets in DSinfo.db. */
	private void awaitDataSets() {
		settle(() -> {
			// Opens and closes a fresh data source on every check, so each count reads what is
			// stored at that moment.
			LocationDataSource db = new LocationDataSource(main);
			db.open();
			int n = db.getAllLocationDatas().size();
			db.close();
			// Three is the number of data sets the server lists; the other tests rely on this
			// count, e.g. the spinner's three entries.
			return n == 3;
		}, 10000);
		// Idles the looper a further 200 ms once the rows are there.
		idleFor(200);
	}

	/** Registered, near the Taipei Station data set, with its files downloaded. */
	private void nearTaipeiStation() {
		register(R.id.Image_woman, 1990, 4, 7);
		setLocation(main, 25.048, 121.517);   // the data set's own point; its doubles are below the decimals
		assertTrue(click(R.id.button_scan) instanceof SendFragment);
		// the first visit fills DSinfo.db; the next one finds the data set near here
		awaitDataSets();
		main.onBackPressed();
		assertTrue(shown(main) instanceof AboutScreenFragment);
		assertTrue(click(R.id.button_scan) instanceof SendFragment);
		// The second visit finds Taipei Station near the set point and downloads its files.
		awaitDataSetFiles("taipei_station");
	}

	@Test
	public void firstTimeSetupRegistersWithTheServer() throws Exception {
		assertTrue(send() instanceof SettingFirstFragment);
		terms();
		click(R.id.setting00_text);
		// Tapping the terms text opens the agreement layout, and its back button hides it again.
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.agreement_layout).getVisibility());
		click(R.id.setting00_buckbutton1);
		assertEquals(android.view.View.GONE, main.findViewById(R.id.agreement_layout).getVisibility());
		click(R.id.setting00_button1);
		click(R.id.Image_woman);
		((DatePicker) main.findViewById(R.id.birth_day)).updateDate(1990, 3, 7);
		assertTrue(click(R.id.setting_02_button02) instanceof Setting03Fragment);
		assertEquals("Female", text(R.id.setting_top_sex_text));
		assertEquals("1990/4/7", text(R.id.setting_top_birth));
		// back to the date, then undisclosed: the server gets no date, as for a fresh undisclosed
		assertTrue(click(R.id.setting03_button1) instanceof Setting02Fragment);
		assertTrue(click(R.id.setting_02_button03) instanceof Setting03Fragment);
		assertEquals("Undisclosed", text(R.id.setting_top_birth));
		click(R.id.setting03_button2);
		settle(() -> !uuid().equals(""), 10000);
		// With the birth date undisclosed, the server's third field is "000" instead of a year and
		// month such as 199004.
		assertEquals("OK,f,000", server("/profile?uuid=" + uuid()));
		// the app's connections keep the platform's host and certificate checks
		HttpsURLConnection connection = init_func.makeForceConnection(new URL(main.getString(R.string.REGIST_URL)), main);
		assertSame(HttpsURLConnection.getDefaultHostnameVerifier(), connection.getHostnameVerifier());
		assertSame(HttpsURLConnection.getDefaultSSLSocketFactory(), connection.getSSLSocketFactory());
		assertTrue(click(R.id.setting_04_button01) instanceof AboutScreenFragment);
		// Reaching the about screen marks setup complete, which makes the next `send` route
		// straight to about.
		assertEquals(1, main.getSharedPreferences("SettingData", 0).getInt("SettingCompletion", 0));
		assertTrue(send() instanceof AboutScreenFragment);

		// leaving the splash before it routes keeps the screen the user chose
		main.selectItem(MainActivity.MENU_INDEX_SEND);
		main.getFragmentManager().executePendingTransactions();
		// Memo is picked within the splash's two seconds, so when its delay runs out it must not
		// replace the memo list.
		main.selectItem(MainActivity.MENU_INDEX_MEMO);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shown(main) instanceof NotesListFragment);
	}

	@Test
	public void settingUpBeforeTheTermsArriveGoesOn() {
		send();
		assertTrue(click(R.id.settingfirst_button01) instanceof Setting00Fragment);
		// The click's result is not asserted, and the terms have not yet arrived when this screen
		// is left.
		main.findViewById(R.id.setting00_button1).performClick();
		main.getFragmentManager().executePendingTransactions();
		idleFor(2000);   // the terms arrive after their screen has gone
		assertTrue(shown(main) instanceof Setting01Fragment);
	}

	@Test
	public void decliningTheTermsTwiceLeavesForInformation() {
		send();
		terms();
		// The first decline stays on Setting00 with the last-chance title and button; only the
		// second leaves for InformationFragment.
		assertTrue(click(R.id.setting00_button2) instanceof Setting00Fragment);
		assertEquals(main.getString(R.string.regist_00_last_title), text(R.id.agreement_title));
		assertEquals(main.getString(R.string.regist_00_last_button_no), text(R.id.setting00_button2));
		assertTrue(click(R.id.setting00_button2) instanceof InformationFragment);
	}

	@Test
	public void offlineConfirmationGoesBackToTheFirstScreen() {
		send();
		terms();
		click(R.id.setting00_button1);
		click(R.id.secret01button1);
		click(R.id.setting_02_button03);
		// The connection drops just before the confirmation, which then returns to the first
		// screen instead of Setting04.
		setOnline(false);
		assertTrue(click(R.id.setting03_button2) instanceof SettingFirstFragment);
	}

	@Test
	public void settingsTopChangesGenderAndBirthDateOnTheServer() throws Exception {
		register(R.id.Image_woman, 1990, 4, 7);
		// The profile line is status, gender letter, then birth year and month: 1990/4 becomes
		// 199004.
		assertEquals("OK,f,199004", server("/profile?uuid=" + uuid()));
		assertTrue(click(R.id.setting_menu_setting_comment) instanceof SettingTopFragment);
		assertEquals("Female", text(R.id.setting_top_sex_text));
		assertEquals("1990/4/7", text(R.id.setting_top_birth));

		assertTrue(click(R.id.setting_01) instanceof Setting01Fragment);
		click(R.id.Image_man);
		// Choosing a gender returns to the top screen, but not at once, hence the wait.
		await(SettingTopFragment.class);
		assertEquals("Male", text(R.id.setting_top_sex_text));
		assertEquals("OK,m,199004", server("/profile?uuid=" + uuid()));

		assertTrue(click(R.id.setting_02) instanceof Setting02Fragment);
		((DatePicker) main.findViewById(R.id.birth_day)).updateDate(1985, 2, 3);
		click(R.id.setting_02_button02);
		await(SettingTopFragment.class);
		assertEquals("1985/3/3", text(R.id.setting_top_birth));
		assertEquals("OK,m,198503", server("/profile?uuid=" + uuid()));
	}

	@Test
	public void aboutScreenPanelsRssToolbarAndBack() {
		register(R.id.Image_man, 1980, 1, 2);
		assertTrue(page(R.id.about_html_text).startsWith("https://localhost:18443/top?appid=yubisashi_taiwan_jp"));
		click(R.id.button_menu);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.setting_menu).getVisibility());
		// While the menu panel is open, the web view is invisible; a second tap on the menu button
		// shows it again.
		assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.about_html_text).getVisibility());
		click(R.id.button_menu);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.about_html_text).getVisibility());

		click(R.id.button_info);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.rss_menu).getVisibility());
		final ListView rss = (ListView) main.findViewById(R.id.listview_rss);
		// The RSS list gets its adapter only after the feed arrives from the server.
		settle(() -> rss.getAdapter() != null, 10000);
		assertEquals(3, rss.getAdapter().getCount());
		assertEquals("Tea House", ((ListItemRSS) rss.getAdapter().getItem(0)).GetShopName());
		assertEquals("Bubble tea\n10% off", ((ListItemRSS) rss.getAdapter().getItem(0)).GetShopComment());
		assertEquals("Flower Market", ((ListItemRSS) rss.getAdapter().getItem(2)).GetShopName());   // blank detail and id
		// a link is loaded once, by the app
		WebView about = (WebView) main.findViewById(R.id.about_html_text);
		// True means the app took over the link, and the shadow records it as the page loaded.
		assertTrue(shadowOf(about).getWebViewClient().shouldOverrideUrlLoading(about, "https://localhost:18443/shop/1"));
		assertEquals("https://localhost:18443/shop/1", page(R.id.about_html_text));

		android.view.View toolbar = main.findViewById(R.id.toolbar);
		// The toolbar slides by the height of its content: the first tap moves it down by that
		// height, the second back to 0. The 500 ms idles let each animation finish.
		int height = main.findViewById(R.id.toolbar_content).getHeight();
		assertTrue(height > 0);
		click(R.id.button_toolbar);
		idleFor(500);
		assertEquals(height, toolbar.getTranslationY(), 0.1);
		click(R.id.button_toolbar);
		idleFor(500);
		assertEquals(0, toolbar.getTranslationY(), 0.1);

		// The first back stays on the about screen with its web view visible; the second leaves
		// Send for InformationFragment.
		main.onBackPressed();
		assertTrue(shown(main) instanceof AboutScreenFragment);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.about_html_text).getVisibility());
		main.onBackPressed();
		assertTrue(shown(main) instanceof InformationFragment);
	}

	@Test
	public void offlineTheAboutScreenShowsTheOfflinePage() {
		register(R.id.Image_man, 1980, 1, 2);
		setOnline(false);
		assertTrue(send() instanceof AboutScreenFragment);
		// Offline, the about screen loads a bundled asset instead of the server's top page.
		assertEquals("file:///android_asset/Offline.html", page(R.id.about_html_text));
	}

	@Test
	public void rssOfAnUnknownUuidShowsTheNoDataRow() {
		register(R.id.Image_man, 1980, 1, 2);
		// `commit` writes synchronously, so the RSS request below already sends "unknown".
		main.getSharedPreferences("SettingID", Context.MODE_PRIVATE).edit().putString("AppUUID", "unknown").commit();
		click(R.id.button_info);
		final ListView rss = (ListView) main.findViewById(R.id.listview_rss);
		settle(() -> rss.getAdapter() != null, 10000);
		// For an unknown UUID the list holds one row carrying the no-data text.
		assertEquals(1, rss.getAdapter().getCount());
		assertEquals(main.getString(R.string.rss_reader_nodata), ((ListItemRSS) rss.getAdapter().getItem(0)).GetShopName());
	}

	@Test
	public void nearADataSetItsListAndFilesAreDownloaded() {
		nearTaipeiStation();
		assertEquals("taipei_station", SendFragment.dataSetSelect);
		assertEquals("Taipei Station", SendFragment.dataSetSelectName);
		// found by the location, not picked by the spinner
		assertNotEquals(android.view.View.VISIBLE, main.findViewById(R.id.select_location).getVisibility());
		// The part after "||" in the data set's DSinfo.db row reads "0" here and must still read
		// "0" after the later list check.
		assertEquals("0", flag("taipei_station"));

		// a later visit checks the server's list; only tainan changed, so taipei keeps its files
		idleFor(1100);   // the check runs once the stamp, to the second, has moved on
		main.onBackPressed();
		assertTrue(click(R.id.button_scan) instanceof SendFragment);
		// The list check has run once dataset_list_check.csv has content.
		settle(() -> sendFile("dataset_list_check.csv").length() > 0, 10000);
		idleFor(1500);
		assertEquals("0", flag("taipei_station"));
	}

	@Test
	public void aSendScreenLeftForTheMapNoLongerFollowsTheLocation() {
		register(R.id.Image_man, 1980, 1, 2);
		// No data set is near (10, 10), so the spinner's first data set, Taipei Station, is
		// loaded.
		setLocation(main, 10.0, 10.0);
		assertTrue(click(R.id.button_scan) instanceof SendFragment);
		awaitDataSets();
		awaitDataSetFiles("taipei_station");   // the spinner's first data set
		idleFor(500);
		// The move to a point in Tokyo is read by the map screen, not by the Send screen that was
		// left.
		setLocation(main, 35.681, 139.767);
		main.selectItem(MainActivity.MENU_INDEX_MAP);
		shown(main);
		main.selectItem(MainActivity.MENU_INDEX_MEMO);   // the map tells of the position as it goes
		shown(main);
		idleFor(500);
		// MainActivity follows the new position to tokyo, while SendFragment keeps the data set it
		// chose.
		assertEquals("tokyo", MainActivity.dataSetSelect);
		assertEquals("taipei_station", SendFragment.dataSetSelect);
	}

	@Test
	public void withNoDataSetNearTheSpinnerChoosesOne() {
		register(R.id.Image_man, 1980, 1, 2);
		setLocation(main, 10.0, 10.0);
		click(R.id.button_scan);
		awaitDataSets();
		main.onBackPressed();
		assertTrue(click(R.id.button_scan) instanceof SendFragment);
		// The spinner shows only when no data set is near, listing all three from DSinfo.db.
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.select_location).getVisibility());
		Spinner spinner = (Spinner) main.findViewById(R.id.select_location_spinner1);
		assertEquals(3, spinner.getAdapter().getCount());
		awaitDataSetFiles("taipei_station");
		idleFor(500);
		spinner = (Spinner) main.findViewById(R.id.select_location_spinner1);
		// Picking the third entry starts the download of the tokyo data set.
		spinner.setSelection(2);
		awaitDataSetFiles("tokyo");
	}

	@Test
	public void howToUseOpensItsPage() {
		register(R.id.Image_man, 1980, 1, 2);
		click(R.id.button_scan);
		assertTrue(click(R.id.default_location_button_howtouse) instanceof ScanResultFragment);
		// The how-to page URL carries language, app id, app version and OS.
		assertEquals("https://localhost:18443/howto?lang=en&appid=yubisashi_taiwan_jp&appver=1.0&os=a", page(R.id.webView));
	}

	@Test
	public void matScanShowsItsPageAndTheHistoryListsIt() throws Exception {
		nearTaipeiStation();
		// leaving the history before it arrives
		click(R.id.default_location_button_history);
		main.onBackPressed();
		main.getFragmentManager().executePendingTransactions();
		// The history answer comes after its screen has gone; one second later the about screen
		// must still be shown.
		idleFor(1000);
		assertTrue(shown(main) instanceof AboutScreenFragment);
		click(R.id.button_scan);
		assertTrue(click(R.id.default_location_button_history) instanceof ScanRirekiFragment);
		final ListView history = (ListView) main.findViewById(R.id.listview);
		settle(() -> history.getAdapter() != null, 10000);
		// Before any scan, the history holds one row with the no-data text.
		assertEquals(main.getString(R.string.scan_rireki_nodata), ((ListItem) history.getAdapter().getItem(0)).getText());
		main.onBackPressed();
		click(R.id.button_scan);

		assertTrue(click(R.id.default_location_button_mat) instanceof ImageTargetsFragment);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The mat scan screen locks the drawer closed; showing the result unlocks it again.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(main.findViewById(R.id.left_drawer_layout)));
		// The tracker reports only names listed in the loaded data set's xml, so the Tokyo target
		// is ignored here.
		ImageTargetTracker.pointAt("tokyo_mat_1");
		assertTrue(shown(main) instanceof ImageTargetsFragment);
		ImageTargetTracker.pointAt("taipei_station_mat_1");
		assertTrue(shown(main) instanceof ScanResultFragment);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(main.findViewById(R.id.left_drawer_layout)));
		String scanUrl = page(R.id.webView);
		assertTrue(scanUrl.startsWith("https://localhost:18443/scan?uuid=" + uuid() + "&ds=taipei_station&target=taipei_station_mat_1"));
		// The shadow web view fetches nothing, so the test requests the scan page itself, and the
		// history below then lists the scan.
		server(scanUrl.substring("https://localhost:18443".length()));   // what the web view loads

		main.onBackPressed();
		assertTrue(shown(main) instanceof AboutScreenFragment);
		click(R.id.button_scan);
		click(R.id.default_location_button_history);
		final ListView list = (ListView) main.findViewById(R.id.listview);
		settle(() -> list.getAdapter() != null, 10000);
		ListItem scan = (ListItem) list.getAdapter().getItem(0);
		assertEquals("Taipei Station mat 1", scan.getText());
		// A history row opens the about screen on the URL the row keeps as its third text.
		shadowOf(list).performItemClick(0);
		assertTrue(shown(main) instanceof AboutScreenFragment);
		assertEquals(scan.getText3(), page(R.id.about_html_text));
	}

	@Test
	public void backFromTheMatScanReturnsToAboutAndUnlocksTheDrawer() {
		nearTaipeiStation();
		click(R.id.default_location_button_mat);
		main.onBackPressed();
		assertTrue(shown(main) instanceof AboutScreenFragment);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// Leaving the mat scan with back must undo its drawer lock.
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(main.findViewById(R.id.left_drawer_layout)));
	}

	@Test
	public void scanResultPanelsAndShortcuts() {
		register(R.id.Image_man, 1980, 1, 2);
		click(R.id.button_scan);
		click(R.id.default_location_button_howtouse);
		// These scan result controls answer to a touch rather than a click, so `touch` drives
		// them.
		touch(R.id.button_menu);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.setting_menu).getVisibility());
		assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.webView).getVisibility());
		touch(R.id.button_info);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.rss_menu).getVisibility());
		touch(R.id.rss_menu_header_img);
		assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.webView).getVisibility());
		touch(R.id.pro_shortcut_menu_02);
		// Each shortcut loads its own page in the result's web view.
		assertEquals("https://localhost:18443/shortcut/2", page(R.id.webView));
		// The scan button goes back to the Send screen, and the settings entry in the menu opens
		// the settings top screen.
		assertTrue(touch(R.id.button_scan) instanceof SendFragment);
		click(R.id.default_location_button_howtouse);
		touch(R.id.button_menu);
		assertTrue(touch(R.id.setting_menu_setting) instanceof SettingTopFragment);
	}
}
