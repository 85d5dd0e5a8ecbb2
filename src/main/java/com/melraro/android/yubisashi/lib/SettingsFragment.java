/*
 * Shows the preferences from R.xml.preferences. On each resume it sets the activity title to the
 * settings menu entry and hides every action bar item by passing an empty list.
 */
package com.melraro.android.yubisashi.lib;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The app's settings, kept in the default shared preferences that AppPreferences reads.
 */
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitle(activity.getMenuTitles()[MainActivity.MENU_INDEX_SETTING]);
		activity.setActionbarMenuItems(new String[] {});
	}
}
