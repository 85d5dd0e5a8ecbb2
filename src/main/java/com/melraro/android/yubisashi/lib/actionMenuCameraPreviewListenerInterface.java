/*
 * CameraPreviewFragment implements this to take and share a picture.
 */
package com.melraro.android.yubisashi.lib;

public interface actionMenuCameraPreviewListenerInterface {
	void actionMenuCameraTwitter();
}
