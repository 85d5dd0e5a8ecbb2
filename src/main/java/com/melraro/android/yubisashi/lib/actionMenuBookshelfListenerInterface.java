/*
 * Implemented by BookshelfFragment, where each call toggles the list's edit mode.
 */
package com.melraro.android.yubisashi.lib;

public interface actionMenuBookshelfListenerInterface {
	void actionMenuBookshelf();
}
