/*
 * Holds a drawer row's icon resource id and title, which the drawer adapter binds into its rows.
 */
package com.melraro.android.yubisashi.lib;

/**
 * One row of the navigation drawer.
 */
public class MainMenuListArrayItem {

	private int icon;
	private String title;

	public MainMenuListArrayItem(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
