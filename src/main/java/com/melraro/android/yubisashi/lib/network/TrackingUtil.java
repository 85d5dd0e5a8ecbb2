/*
 * Sends one Google Analytics hit named after the activity's simple class name. The activity's
 * application must be a YubiApplication.
 */
package com.melraro.android.yubisashi.lib.network;

import android.app.Activity;

import com.melraro.android.yubisashi.lib.settings.YubiApplication;

public class TrackingUtil {

	/**
	 * アプリの起動を記録する
	 */
	public static void Initialize(Activity activity)
	{
		((YubiApplication) activity.getApplication()).sendGoogleAnalytics(activity.getClass().getSimpleName());
	}
}
