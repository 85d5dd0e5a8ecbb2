package com.melraro.android.yubisashi.lib;

/**
 * A fragment that handles Back itself; true when it consumed the press.
 */
public interface BackPressedListener {
	boolean onBackPressed();
}
