/*
 * MapFragmentYubi implements this to swap the map and navigator pages.
 */
package com.melraro.android.yubisashi.lib;

public interface actionMenuMapListenerInterface {
	void actionMenuSwitching();
}
