package com.melraro.android.yubisashi.taiwan.jp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.DownloadConfirmActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the device for the start and the tests: runs the main looper while the app's threads
 * talk to the server, and starts the activities the app asks for, as Android would.
 */
public class AppDriver {

	/** Runs the main looper until the condition holds, or fails after timeoutMillis. */
	public static void settle(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("app did not settle in " + timeoutMillis + " ms");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper for a while, for work that leaves nothing to wait for. */
	public static void idleFor(long millis) {
		final long end = System.currentTimeMillis() + millis;
		settle(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() >= end;
			}
		}, millis + 1000);
	}

	/** The activity the app started last, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The controller of the activity launch started last. */
	public static ActivityController<? extends Activity> lastController;

	/** Starts the activity of the intent, as Android does for startActivity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		lastController = controller;
		return controller.get();
	}

	/** Launches the launcher, taps the download confirmation and starts the main screen it asks for. */
	public static MainActivity startMain() throws Exception {
		DownloadConfirmActivity launcher = Robolectric.buildActivity(DownloadConfirmActivity.class).setup().get();
		final View confirm = launcher.findViewById(R.id.imageViewDownloadConfirm);
		settle(() -> confirm.getVisibility() == View.VISIBLE, 10000);
		confirm.performClick();
		return launch(awaitStarted(MainActivity.class));
	}

	/** Waits for the app to start an activity of the class, and returns its intent. */
	public static Intent awaitStarted(Class<?> cls) {
		final Intent[] started = new Intent[1];
		settle(() -> {
			Intent next = nextStarted();
			if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
				started[0] = next;
			}
			return started[0] != null;
		}, 10000);
		return started[0];
	}

	/** Puts the device at the point, as its GPS would. */
	public static void setLocation(Context context, double lat, double lon) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** Sets the device on or off line. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The fragment in the main screen's content frame, once pending transactions ran. */
	public static Fragment shown(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		activity.getFragmentManager().executePendingTransactions();
		return activity.getFragmentManager().findFragmentById(com.melraro.android.yubisashi.lib.R.id.content_frame);
	}

	/** The visible texts of a view tree, and the address of each visible web view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			texts.add("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view.getContentDescription() != null) {
			texts.add("[" + view.getContentDescription() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG. */
	public static void writePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
