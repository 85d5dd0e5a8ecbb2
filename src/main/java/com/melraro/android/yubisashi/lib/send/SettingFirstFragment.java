/*
 * Shows a screen with one button, which leads to Setting00Fragment; Setting03Fragment sends the
 * user here when no network is found. The back key opens InformationFragment through
 * MainActivity.initFragmentTransaction, while the forward button uses doFragmentTransaction.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.InformationFragment;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;

public class SettingFirstFragment extends Fragment implements View.OnClickListener,  BackPressedListener{

	private Activity mActivity;
	private Button mLinkButtonS01;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// mActivity is stored here and later cast to MainActivity by the click and back handlers
		// to switch screens.
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_setting_first, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// button動作を追加
		mLinkButtonS01 = (Button)mActivity.findViewById(R.id.settingfirst_button01);
		mLinkButtonS01.setOnClickListener(this);


	}

	// Fragment切換処理
	private void startFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting00Fragment());

	}

	// Fragment切換処理
	private void backFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new SettingTopFragment());

	}

	// Fragment切換処理
	private void infoFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.initFragmentTransaction(new InformationFragment());

	}


	@Override
	public void onClick(View v) {


		int ClickButton = v.getId();

		// Only settingfirst_button01 is handled; its click moves on to Setting00Fragment.
		if(ClickButton == R.id.settingfirst_button01){

			SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting_data.edit();
			editor.commit();
			
			startFragment();
		}

	}

	@Override
	public boolean onBackPressed() {

		// Back always opens InformationFragment and returns true, so the press is treated as
		// handled.
		infoFragment();

		return true;
	}


}
