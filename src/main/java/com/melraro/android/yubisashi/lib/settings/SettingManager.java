package com.melraro.android.yubisashi.lib.settings;

import android.content.Context;

/**
 * Holds the running application, so that static helpers (AppPreferences, ServerUrl) reach it.
 */
public class SettingManager {

	private static YubiApplication sApplication;

	public static void CreateInstance(YubiApplication app)
	{
		sApplication = app;
	}

	public static Context GetContext()
	{
		return sApplication;
	}

	public static IYubiApplication GetYubiApplication()
	{
		return sApplication;
	}
}
