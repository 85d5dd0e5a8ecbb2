/*
 * Shows the saved sex and birth date on the settings top screen and sends the user to the screen
 * for editing either one. onCreateView inflates the layout and keeps the host activity.
 * onActivityCreated then wires the two buttons and fills the views from the "SettingData"
 * preferences. Clicks and back presses replace this fragment through
 * MainActivity.doFragmentTransaction.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;

public class SettingTopFragment extends Fragment implements View.OnClickListener, BackPressedListener {


	private TextView Text_sex;
	private ImageView Image_sex;
	/**
	 * Set in onCreateView and used afterwards by onActivityCreated and the navigation helpers.
	 * Those helpers cast it to MainActivity, so any other host makes them throw
	 * ClassCastException.
	 */
	private Activity mActivity;
	private View mLinkButtonS01;
	private View mLinkButtonS02;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_setting_top, container, false);
		
		return view;
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Set buttons
		mLinkButtonS01 = mActivity.findViewById(R.id.setting_01);
		// The buttons are looked up on the activity, not on the inflated view, so the ids must be
		// present in the activity's view hierarchy by the time this runs.
		mLinkButtonS01.setOnClickListener(this);
		mLinkButtonS02 = mActivity.findViewById(R.id.setting_02);
		mLinkButtonS02.setOnClickListener(this);

		//Read setting values
		SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData",Context.MODE_PRIVATE);
		String data_sex = setting_data.getString("regist_sex", "");
		// Any value other than 1, including the default 9 when nothing was saved, falls through to
		// the date check below.
		int birth_flg = setting_data.getInt("birth_flg", 9);  //1 : Secret
		// A zero default marks a date part that was never saved.
		int data_year = setting_data.getInt("birth_year", 0);
		int data_month = setting_data.getInt("birth_month", 0);
		int data_day = setting_data.getInt("birth_day", 0);
		
		String text_year = String.valueOf(data_year);
		String text_month = String.valueOf(data_month);
		String text_day = String.valueOf(data_day);
		
		/* Display Sex */
		Text_sex = (TextView)getActivity().findViewById(R.id.setting_top_sex_text);
		Image_sex = (ImageView)getActivity().findViewById(R.id.setting_top_sex_image);

		// An unknown code, including the empty default, shows the same secret icon and text as
		// "x".
		if (data_sex.equals("m")){
			//Display icon
			Image_sex.setImageResource(R.drawable.man);
			//Display message
			Text_sex.setText(getString(R.string.regist_01_text_man));
		}else if( data_sex.equals("f")){
			//Display icon
			Image_sex.setImageResource(R.drawable.woman);
			//Display message
			Text_sex.setText(getString(R.string.regist_01_text_woman));		
		}else if( data_sex.equals("x")){
			//Display icon
			Image_sex.setImageResource(R.drawable.secret);
			//Display message
			Text_sex.setText(getString(R.string.regist_data_secret));
		}else{
			//Display icon
			Image_sex.setImageResource(R.drawable.secret);
			//Display message
			Text_sex.setText(getString(R.string.regist_data_secret));
		}
		
		/* Display birth */
		//Display message
		if(birth_flg == 1){
			TextView Birth_year = (TextView)getActivity().findViewById(R.id.setting_top_birth);
			Birth_year.setText(getString(R.string.regist_data_secret));
		}else{
			// Any zero part counts as unregistered: year 1990 with month 0 shows the
			// not-registered text.
			if (text_year.equals("") || text_month.equals("") || text_day.equals("") || data_year == 0 || data_month == 0 || data_day == 0){
				TextView Birth_year = (TextView)getActivity().findViewById(R.id.setting_top_birth);
				Birth_year.setText(getString(R.string.not_registered));			
			}else{
				TextView Birth_year = (TextView)getActivity().findViewById(R.id.setting_top_birth);
				// Year 1990, month 5, day 3 gives "1990", comment1, "5", comment2, "3", comment3;
				// the numbers are not zero-padded.
				Birth_year.setText(text_year+getString(R.string.regist_03_comment1)+text_month+getString(R.string.regist_03_comment2)+
												 text_day+getString(R.string.regist_03_comment3));
			}
		}
	}		
	
	private void backFragment(){
		((MainActivity)mActivity).doFragmentTransaction(new AboutScreenFragment());
	}

	private void startSexSet(){
		((MainActivity)mActivity).doFragmentTransaction(new Setting01Fragment());
	}
	
	private void startBirthSet(){
		((MainActivity)mActivity).doFragmentTransaction(new Setting02Fragment());
	}
		
	@Override
	public void onClick(View v) {
		int ClickButton = v.getId();
		// Clicks from any other id are ignored.
		if (ClickButton == R.id.setting_01) {
			startSexSet();
		} else if (ClickButton == R.id.setting_02) {
			startBirthSet();
		}
	}

	
	@Override
	public boolean onBackPressed() {
		// Always returns true after switching to AboutScreenFragment.
		backFragment();
		return true;
	}


}
