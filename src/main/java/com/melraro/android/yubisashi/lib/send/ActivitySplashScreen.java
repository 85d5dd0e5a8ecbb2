/*
 * Reads the SettingCompletion flag and resets the WebViewSet preference to 0, both in private
 * preferences. Once the delay ends, MainActivity swaps in the next fragment. A flag of 0 leads to
 * SettingFirstFragment and 1 to AboutScreenFragment; any other value leaves the splash showing.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;

/**
 * Splash screen. It fades the image and after a delay routes by the stored setup flag, unless
 * the user left it first.
 */
public class ActivitySplashScreen extends Fragment implements
		View.OnClickListener {

	/**
	 * Captured in onCreateView and used later by the delayed routing, which casts it to
	 * MainActivity.
	 */
	private Activity mActivity = null;
	private int setting_flag;

	private ImageView mImageViewS01;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the routing runnable runs
	 * there.
	 */
	private final Handler hdl = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = getActivity();

		View view = inflater.inflate(R.layout.splash_screen, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mImageViewS01 = (ImageView) mActivity.findViewById(R.id.Splash_image);
		mImageViewS01.setOnClickListener(this);

		SharedPreferences setting_data = mActivity.getSharedPreferences(
				"SettingData", 0);
		SharedPreferences.Editor editor = setting_data.edit();

		// A missing preference reads as 0, so a first launch routes to the setup fragment.
		setting_flag = setting_data.getInt("SettingCompletion", 0);

		editor.commit();

		SharedPreferences websetting_data = mActivity.getSharedPreferences(
				"WebViewSet", 0);
		SharedPreferences.Editor webeditor = websetting_data.edit();

		webeditor.putInt("WebViewSet", 0);

		webeditor.commit();

		// Fades from full to 10% opacity over 2500 ms, so the routing at 2000 ms happens before
		// the fade ends.
		AlphaAnimation alpha = new AlphaAnimation(1F, 0.1F);

		alpha.setDuration(2500);

		mImageViewS01.startAnimation(alpha);

		hdl.postDelayed(new Runnable() {
			public void run() {

				if (setting_flag == 0) {
					startFragment();
				} else if (setting_flag == 1) {
					startAboutFragment();

				}
			}
		}, 2000);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the routing is for the splash on screen only
		hdl.removeCallbacksAndMessages(null);
	}

	private void startFragment() {

		((MainActivity) mActivity)
				.doFragmentTransaction(new SettingFirstFragment());
	}

	private void startAboutFragment() {

		((MainActivity) mActivity)
				.doFragmentTransaction(new AboutScreenFragment());
	}

	@Override
	public void onClick(View v) {

	}

}
