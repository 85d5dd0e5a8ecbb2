/*
 * Action item callback for cancel on a camera roll screen.
 */
package com.melraro.android.yubisashi.lib;

public interface actionMenuCameraRollListenerInterface {
	void actionMenuCameraRollCancel();
}
