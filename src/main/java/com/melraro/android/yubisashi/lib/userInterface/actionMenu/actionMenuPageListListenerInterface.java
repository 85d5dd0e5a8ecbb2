/*
 * Callback for the Return item of the page list action bar.
 */
package com.melraro.android.yubisashi.lib.userInterface.actionMenu;

public interface actionMenuPageListListenerInterface {
	void actionMenuPageListReturn();
}
