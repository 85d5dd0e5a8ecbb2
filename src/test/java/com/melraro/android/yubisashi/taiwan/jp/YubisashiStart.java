package com.melraro.android.yubisashi.taiwan.jp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melraro.android.yubisashi.lib.userInterface.initiraize.DownloadConfirmActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The start (README): launches the launcher under Robolectric, with the stub server up, runs the
 * main looper until the app settles, follows the activities it starts, then prints the screen
 * shown and writes its PNG. -Dstart.download=true taps the download confirmation if it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YubisashiStart {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(DownloadConfirmActivity.class).setup().get();
		activity = settleOn(activity);
		View confirm = activity.findViewById(R.id.imageViewDownloadConfirm);
		if (Boolean.getBoolean("start.download") && confirm != null && confirm.getVisibility() == View.VISIBLE) {
			confirm.performClick();
			activity = settleOn(activity);
		}
		System.out.println("activity: " + activity.getClass().getName());
		System.out.println("title:    " + activity.getActionBar().getTitle());
		for (String text : AppDriver.visibleTexts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
		AppDriver.writePng(activity, png);
		System.out.println("screen:   " + png.getAbsolutePath());
	}

	/** Runs the looper until the app is quiet, starting each activity it asks for. */
	private static Activity settleOn(Activity activity) throws Exception {
		for (int quiet = 0; quiet < 25; quiet++) {
			AppDriver.idleFor(100);
			Intent next = AppDriver.nextStarted();
			if (next != null && next.getComponent() != null) {
				activity = AppDriver.launch(next);
				quiet = 0;
			}
		}
		return activity;
	}
}
