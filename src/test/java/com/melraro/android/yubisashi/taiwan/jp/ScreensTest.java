/*
 * Checks the channel, emergency, map, camera and settings screens reached through selectItem on
 * the main activity, reading each web screen's last loaded URL through page. The map test seeds
 * the location data set table and the app_send folder, sets GPS positions, and expects leaving the
 * map to fetch the nearest data set's files and record its name in MainActivity.dataSetSelect, a
 * static field that outlives the activity. The camera test registers back and front camera info,
 * drives the preview surface's callbacks by hand and reads the fragment's camera by reflection.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import static com.melraro.android.yubisashi.taiwan.jp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.EmergencyFragment;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.YubiChannelFragment;
import com.melraro.android.yubisashi.lib.bookshelf.BookshelfFragment;
import com.melraro.android.yubisashi.lib.camera.CameraPreviewFragment;
import com.melraro.android.yubisashi.lib.file.AppStorage;
import com.melraro.android.yubisashi.lib.map.MapFragmentYubi;
import com.melraro.android.yubisashi.lib.send.db.LocationDataSource;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;

/** Channel, Emergency, Map, Camera and Settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		main = startMain();
	}

	/**
	 * Lets the shown screen settle, then returns the WebView's last loaded URL; the WebView is
	 * looked up by id on each call, so it follows whichever fragment is current.
	 */
	private String page() {
		shown(main);
		return shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void channelShowsItsPageOnlineAndTheOfflinePageOffline() {
		main.selectItem(MainActivity.MENU_INDEX_CHANNEL);
		assertTrue(shown(main) instanceof YubiChannelFragment);
		// Online, the channel page carries this app's lang and app query values.
		assertEquals("http://tt.yubisashi.com/channel?lang=en&app=yubisashi_taiwan_jp", page());
		setOnline(false);
		main.selectItem(MainActivity.MENU_INDEX_CHANNEL);
		// Offline, selecting the channel again loads the offline URL ServerUrl gives for this
		// context.
		assertEquals(ServerUrl.getUrlOffline(main), page());
		// the offline page's Retry loads the channel once the network is back; Close closes
		WebView web = (WebView) main.findViewById(R.id.webView);
		setOnline(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://reloadWebView"));
		assertEquals("http://tt.yubisashi.com/channel?lang=en&app=yubisashi_taiwan_jp", page());
		// Close on the channel's offline page finishes the main activity itself, not just the
		// screen.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://closeWebView"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void emergencyShowsTheBundledPage() {
		main.selectItem(MainActivity.MENU_INDEX_EMERGENCY);
		assertTrue(shown(main) instanceof EmergencyFragment);
		assertEquals("file:///android_asset/en/offline/emergency_files/emergency.html", page());
	}

	@Test
	public void mapSwapsWithTheNavigatorAndLeavingItDownloadsTheNearestDataSet() throws Exception {
		// Permission and an enabled GPS provider are set up before positions are fed through
		// setLocation.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		setLocation(main, 35.681, 139.767);   // the data set's own point; its double is below 35.681
		// what the Send screen leaves: the data set table and the download folder
		LocationDataSource ds = new LocationDataSource(main);
		ds.open();
		// Data set named tokyo at the station's point, with 2.0 as its sixth argument; its name is
		// what dataSetSelect must end up holding.
		ds.createLocationData("tokyo", "Tokyo Station", "東京駅", new BigDecimal("35.681"), new BigDecimal("139.767"),
				new BigDecimal("2.0"), "20261201000000", "tokyo", "1");
		ds.close();
		// The tokyo.xml and tokyo.dat files are expected in this app_send folder on external
		// storage.
		File send = new File(Environment.getExternalStorageDirectory(), "app_send");
		send.mkdirs();

		main.selectItem(MainActivity.MENU_INDEX_MAP);
		assertTrue(shown(main) instanceof MapFragmentYubi);
		assertEquals("http://www.ubtalk.jp/ub/map/", page());
		// menu_map_type switches between the map page and the navigator page, so two clicks return
		// to the map.
		shadowOf(main).clickMenuItem(R.id.menu_map_type);
		assertEquals("http://www.ubtalk.jp/ub/map/getNavigator.html", page());
		shadowOf(main).clickMenuItem(R.id.menu_map_type);
		assertEquals("http://www.ubtalk.jp/ub/map/", page());

		main.selectItem(MainActivity.MENU_INDEX_EMERGENCY);
		shown(main);
		// Leaving the map for Emergency starts the download; both files must become non-empty
		// within the 10000 limit.
		settle(() -> new File(send, "tokyo.xml").length() > 0 && new File(send, "tokyo.dat").length() > 0, 10000);
		assertEquals("tokyo", MainActivity.dataSetSelect);

		// south and west, a point with more digits than the prefix finds the data set it starts
		ds.open();
		// Negative latitude and longitude with five decimals must still select this data set.
		ds.createLocationData("valparaiso", "Valparaiso", "バルパライソ", new BigDecimal("-33.04721"), new BigDecimal("-71.61273"),
				new BigDecimal("2.0"), "20261201000000", "valparaiso", "0");
		ds.close();
		setLocation(main, -33.04721, -71.61273);
		main.selectItem(MainActivity.MENU_INDEX_MAP);
		shown(main);
		main.selectItem(MainActivity.MENU_INDEX_EMERGENCY);
		shown(main);
		assertEquals("valparaiso", MainActivity.dataSetSelect);

		// a closed main screen no longer picks data sets
		lastController.pause().stop().destroy();
		// The same broadcast with tokyo's coordinates, sent after destroy, must leave
		// dataSetSelect at valparaiso.
		LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("custom-event-name")
				.putExtra("message", "35.681").putExtra("message2", "139.767"));
		assertNotEquals("tokyo", MainActivity.dataSetSelect);
	}

	@Test
	public void mapOfflineShowsTheOfflineDialogAndTheBookshelf() {
		setOnline(false);
		main.selectItem(MainActivity.MENU_INDEX_MAP);
		// Offline, the map does not open: the bookshelf shows with an offline_message dialog.
		assertTrue(shown(main) instanceof BookshelfFragment);
		assertEquals(main.getString(R.string.offline_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void cameraPreviewsLightsTurnsAndSharesAPicture() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// a device without a camera shows the bookshelf
		main.selectItem(MainActivity.MENU_INDEX_CAMERA);
		// With no camera info registered the camera screen falls back to the bookshelf.
		assertTrue(shown(main) instanceof BookshelfFragment);
		// Camera 0 faces back and camera 1 front; the preview opens 0 first.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		main.selectItem(MainActivity.MENU_INDEX_CAMERA);
		CameraPreviewFragment preview = (CameraPreviewFragment) shown(main);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) preview.getView()).getFakeSurfaceHolder();
		// The surface holder's callbacks are invoked by hand; surfaceCreated is what opens the
		// camera and starts the preview.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		Camera camera = camera(preview);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());

		// menu_camera_light toggles the flash mode between torch and off.
		shadowOf(main).clickMenuItem(R.id.menu_camera_light);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		shadowOf(main).clickMenuItem(R.id.menu_camera_light);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		// menu_camera_tur releases the open camera and opens camera 1, so camera(preview) is read
		// again to get the new instance.
		shadowOf(main).clickMenuItem(R.id.menu_camera_tur);
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(preview)).isPreviewing());

		shadowOf(main).clickMenuItem(R.id.menu_camera_twitter);
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser wraps a send intent with image/jpeg type and a stream URI.
		assertEquals("image/jpeg", share.getType());
		// a file:// share, which Android allows only to apps that target below SDK 24
		assertEquals("file", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		assertTrue(main.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
		// The shared picture is a temporary file that the application deletes in onTerminate.
		File image = AppStorage.getTemporaryImageFile(main);
		assertTrue(image.exists());
		RuntimeEnvironment.getApplication().onTerminate();
		assertFalse(image.exists());
	}

	/**
	 * Returns whichever camera the fragment currently holds in its private mCamera field, so it
	 * reflects each turn.
	 */
	private static Camera camera(CameraPreviewFragment preview) throws Exception {
		Field field = CameraPreviewFragment.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(preview);
	}

	@Test
	public void settingsStoreWhatTheAppReads() {
		main.selectItem(MainActivity.MENU_INDEX_SETTING);
		PreferenceFragment settings = (PreferenceFragment) shown(main);
		// readout_tap starts checked; list item 1 toggles it off, and item 0 turns on the
		// PREF_KEY_OFFLINE preference.
		assertTrue(((CheckBoxPreference) settings.findPreference("readout_tap")).isChecked());
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		shadowOf(list).performItemClick(1);
		assertFalse(AppPreferences.getBoolean(main, "readout_tap"));
		shadowOf(list).performItemClick(0);
		assertTrue(AppPreferences.getBoolean(main, AppPreferences.PREF_KEY_OFFLINE));
		// offline, Channel then shows the offline information page
		setOnline(false);
		// With the offline preference on and no network, Channel loads offline.html.
		main.selectItem(MainActivity.MENU_INDEX_CHANNEL);
		assertEquals("file:///android_asset/en/offline/offline.html", page());
	}
}
