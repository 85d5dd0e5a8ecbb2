/*
 * Runs a preview of one camera on a SurfaceView, opening the camera on resume and releasing it on
 * pause. The preview starts only when both a camera and a surface exist, so whichever of
 * openCamera and surfaceCreated comes second starts it. The action items act on the open camera.
 */
package com.melraro.android.yubisashi.lib.camera;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.actionMenuCameraListenerInterface;
import com.melraro.android.yubisashi.lib.actionMenuCameraPreviewListenerInterface;
import com.melraro.android.yubisashi.lib.file.AppStorage;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview of "camera_id". Light toggles the torch, turn switches to the next camera,
 * twitter takes a picture into the temporary image and offers to share it.
 */
public class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback,
		actionMenuCameraListenerInterface, actionMenuCameraPreviewListenerInterface {

	private Camera mCamera;
	/**
	 * Index passed to Camera.open; it is read from the camera_id argument and advanced by the turn
	 * item.
	 */
	private int mCameraId;
	private SurfaceHolder mHolder;
	/**
	 * Torch state, reset to false on every open so the next light tap turns the torch on.
	 */
	private boolean mLight = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCameraId = getArguments().getInt("camera_id");
		SurfaceView view = new SurfaceView(getActivity());
		view.getHolder().addCallback(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity activity = (MainActivity) getActivity();
		activity.setTitle(activity.getMenuTitles()[MainActivity.MENU_INDEX_CAMERA]);
		activity.setActionbarMenuItems(new String[] { "menu_camera_light", "menu_camera_tur", "menu_camera_twitter" });
		openCamera();
	}

	@Override
	public void onPause() {
		// The camera is freed on every pause and reopened in onResume, so it is held only while
		// the screen is in front.
		releaseCamera();
		super.onPause();
	}

	private void openCamera() {
		mCamera = Camera.open(mCameraId);
		mLight = false;
		startPreview();
	}

	private void startPreview() {
		// Either call order works: this check makes the first of openCamera and surfaceCreated do
		// nothing and lets the second start the preview.
		if (mCamera != null && mHolder != null) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Nulling the field means a second release, for example turn followed by pause, skips
			// the camera already released.
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without a surface, a later open leaves the preview off until surfaceCreated supplies a
		// new one.
		mHolder = null;
	}

	@Override
	public void actionMenuCameraLight() {
		mLight = !mLight;
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(mLight ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);
	}

	@Override
	public void actionMenuCameraTurn() {
		releaseCamera();
		// Wraps to the first camera after the last; with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
		mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
		openCamera();
	}

	@Override
	public void actionMenuCameraTwitter() {
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				try {
					FileOutputStream out = new FileOutputStream(AppStorage.getTemporaryImageFile(getActivity()));
					out.write(data);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(AppStorage.getTemporaryImageFile(getActivity())));
				startActivity(Intent.createChooser(intent, null));
				// Taking a picture stops the preview, so it is restarted here for the next shot.
				startPreview();
			}
		});
	}
}
