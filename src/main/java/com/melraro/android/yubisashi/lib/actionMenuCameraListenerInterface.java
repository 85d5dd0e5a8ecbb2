/*
 * CameraPreviewFragment implements these to toggle the torch and switch cameras.
 */
package com.melraro.android.yubisashi.lib;

public interface actionMenuCameraListenerInterface {
	void actionMenuCameraLight();
	void actionMenuCameraTurn();
}
