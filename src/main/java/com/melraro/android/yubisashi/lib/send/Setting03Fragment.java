/*
 * Shows a summary of the gender and birth date stored in "SettingData" so the user can check them
 * before registering. It is reached from Setting02Fragment, which commits the date first. The
 * first button and the back key return there for editing. The second button moves on to
 * Setting04Fragment, which sends the registration, or to SettingFirstFragment when
 * AppUtility.isNetWork returns false.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.etc.AppUtility;

public class Setting03Fragment extends Fragment implements View.OnClickListener,BackPressedListener{

	private Activity mActivity;
	private Button mLinkButtonS01,mLinkButtonS02;
    private TextView Text_sex;
    private ImageView Image_sex;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_setting_03, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// button動作を追加
		mLinkButtonS01 = (Button)mActivity.findViewById(R.id.setting03_button1);
		mLinkButtonS01.setOnClickListener(this);
		mLinkButtonS02 = (Button)mActivity.findViewById(R.id.setting03_button2);
		mLinkButtonS02.setOnClickListener(this);

		// Read the saved settings data
		SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
		// regist_sex is compared below with "m", "f" and "x". birth_flg and the date parts use the
		// same keys and defaults as Setting02Fragment.
		String data_sex = setting_data.getString("regist_sex","");
		int birth_flg = setting_data.getInt("birth_flg", 9);
		int data_year = setting_data.getInt("birth_year", 0);
		int data_month = setting_data.getInt("birth_month", 0);
		int data_day = setting_data.getInt("birth_day", 0);
		
		
		String text_year = String.valueOf(data_year);
		String text_month = String.valueOf(data_month);
		String text_day = String.valueOf(data_day);

         Text_sex = (TextView)getActivity().findViewById(R.id.setting_top_sex_text);
         Image_sex=(ImageView)getActivity().findViewById(R.id.setting_top_sex_image);

         // Only "m" and "f" get their own image and label. "x", an empty value and any other value
         // all show the undisclosed image and text.
         if(data_sex.equals("m")){
             Image_sex.setImageResource(R.drawable.man);
             Text_sex.setText(getString(R.string.regist_01_text_man));

         }else if(data_sex.equals("f")){
             Image_sex.setImageResource(R.drawable.woman);
             Text_sex.setText(getString(R.string.regist_01_text_woman));

         }else if(data_sex.equals("x")){
             Image_sex.setImageResource(R.drawable.secret);
             Text_sex.setText(getString(R.string.regist_data_secret));

         }else {
             Image_sex.setImageResource(R.drawable.secret);
             Text_sex.setText(getString(R.string.regist_data_secret));
         }

		// A skipped date (birth_flg 1) shows the undisclosed text. If any stored part is 0, no
		// usable date was saved and "not registered" is shown.
		if(birth_flg == 1){
			
			TextView Birth_year = (TextView)getActivity().findViewById(R.id.setting_top_birth);
			Birth_year.setText(getString(R.string.regist_data_secret));
			
		}else if(text_year.equals("") || text_month.equals("") || text_day.equals("") || data_year == 0 || data_month == 0 || data_day == 0){
			
			TextView Birth_year = (TextView)getActivity().findViewById(R.id.setting_top_birth);
			Birth_year.setText("not registered");
			
		}else{

			// The parts are joined with the three resource suffixes. The month is shown as stored,
			// 1-based and unpadded, so the third month shows as 3.
			TextView Birth_year = (TextView)getActivity().findViewById(R.id.setting_top_birth);
			Birth_year.setText(text_year + getString(R.string.regist_03_comment1) 
					+ text_month + getString(R.string.regist_03_comment2) 
					+ text_day + getString(R.string.regist_03_comment3) );
			
		}
		

	}

	// Fragment切換処理
	private void startFragment(){
		
        MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting04Fragment());

	}
	
	// Fragment切換処理
	private void backFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting01Fragment());

	}
	
	// Fragment切換処理
	private void returnFragment(){
		
		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting02Fragment());

	}
	
	// Fragment切換処理
	private void firstreturnFragment(){
		
		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new SettingFirstFragment());

	}


	@Override
	public void onClick(View v) {

		int ClickIvent = v.getId();

		// Button 1 returns to the date screen for editing.
		if(ClickIvent == R.id.setting03_button1){	
			
			returnFragment();

		}else if(ClickIvent == R.id.setting03_button2){

		    SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting_data.edit();
            editor.commit();

            SharedPreferences sp05 = mActivity.getSharedPreferences("LimitedSettings", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edi05 = sp05.edit();
            edi05.commit();


            sp05.getInt("showInfoFirstConfig",0);
            sp05.getBoolean("didShowInfoOnetime", false);

            // With a network the flow continues to Setting04Fragment, whose worker thread sends
            // the registration. Without one the user goes to SettingFirstFragment instead.
            if(AppUtility.isNetWork(mActivity)){

                startFragment();


            }else{

                firstreturnFragment();

            }


		}

	}

	@Override
	public boolean onBackPressed() {
		
		// Back always returns to the date screen and reports the press as handled.
		returnFragment();

		return true;
	}

}
