/*
 * Shows a centred status line while an ImageTargetTracker watches for the targets of one data set.
 * The tracker is built from an XML file on external storage on every resume and stopped on pause,
 * so each return to the screen runs a fresh one. When a target is found, its name, the data set
 * and the stored app UUID go into a scan URL, which is handed to a new ScanResultFragment. Back
 * goes to AboutScreenFragment instead. Both ways out call setunLockmodeDrawer before switching
 * screens.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.library.init_func;

import java.io.File;
import java.io.IOException;

import artracker.ImageTargetTracker;

/**
 * Mat scan: runs the AR tracker on the data set "dataSetSelect" (downloaded into app_send). A found
 * target opens its scan page in ScanResultFragment.
 */
public class ImageTargetsFragment extends Fragment implements View.OnTouchListener, BackPressedListener {

	private ImageTargetTracker mTracker;
	private TextView mStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The whole view is this one TextView, so no layout is inflated.
		mStatus = new TextView(getActivity());
		mStatus.setGravity(Gravity.CENTER);
		return mStatus;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is final because the tracker's listener reads it later, when a target is found.
		final String dataSet = getArguments().getString("dataSetSelect");
		mStatus.setText(getString(R.string.scan_mat) + ": " + dataSet);
		try {
			// For example, data set "mat1" gives the path <external storage>/app_send/mat1.xml.
			mTracker = new ImageTargetTracker(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/app_send/" + dataSet + ".xml"));
		} catch (IOException e) {
			// If the file can't be read, the screen shows the send_none text and no tracker is
			// started on this resume.
			mStatus.setText(R.string.send_none);
			return;
		}
		mTracker.start(new ImageTargetTracker.Listener() {
			@Override
			public void onTargetFound(String targetName) {
				showResult(dataSet, targetName);
			}
		});
	}

	@Override
	public void onPause() {
		// The null check covers a pause that comes before any tracker was ever built.
		if (mTracker != null) {
			mTracker.stop();
		}
		super.onPause();
	}

	private void showResult(String dataSet, String targetName) {
		// The uuid is an empty string when SettingID holds no AppUUID.
		String uuid = getActivity().getSharedPreferences("SettingID", Context.MODE_PRIVATE).getString("AppUUID", "");
		// For example, data set "mat1" and target "t7" give SCAN_URL followed by
		// "?uuid=<uuid>&ds=mat1&target=t7". The app id parameter text and the OS and version
		// parameter text from init_func come after that.
		String scanUrl = getString(R.string.SCAN_URL) + "?uuid=" + uuid + "&ds=" + dataSet + "&target=" + targetName
				+ init_func.GetAppIDParamText(getActivity(), false) + init_func.GetOSAndVerParamText(getActivity(), false);
		Bundle bundle = new Bundle();
		bundle.putString("ScanURL", scanUrl);
		bundle.putString("dataSetSelect", dataSet);
		ScanResultFragment fragment = new ScanResultFragment();
		fragment.setArguments(bundle);
		((MainActivity) getActivity()).setunLockmodeDrawer();
		((MainActivity) getActivity()).initFragmentTransaction(fragment);
	}

	/**
	 * Touches on the content frame come here while scanning; the tracker needs none of them.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onBackPressed() {
		((MainActivity) getActivity()).setunLockmodeDrawer();
		((MainActivity) getActivity()).initFragmentTransaction(new AboutScreenFragment());
		// Returning true reports the press as handled here.
		return true;
	}
}
