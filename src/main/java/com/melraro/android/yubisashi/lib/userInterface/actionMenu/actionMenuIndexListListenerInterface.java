/*
 * Callback for the Return item of the index list action bar.
 */
package com.melraro.android.yubisashi.lib.userInterface.actionMenu;

public interface actionMenuIndexListListenerInterface {
	void actionMenuIndexListReturn();
}
