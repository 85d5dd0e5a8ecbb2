/*
 * Callbacks for the Return and Edit items of the favorites action bar.
 */
package com.melraro.android.yubisashi.lib.userInterface.actionMenu;

public interface actionMenuFavoritesListenerInterface {
	void actionMenuFavoritesReturn();
	void actionMenuFavoritesEdit();
}
