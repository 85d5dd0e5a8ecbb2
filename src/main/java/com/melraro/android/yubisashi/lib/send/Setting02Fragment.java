/*
 * Lets the user pick a birth date or skip it, stores the choice in the "SettingData" preferences
 * and moves on to the next screen. The same screen serves first-time setup and later edits: the
 * "SettingCompletion" flag, which Setting04Fragment sets to 1, decides the header, which buttons
 * show, and where each button and the back key lead. In edit mode the saved date is also sent to
 * the server from a worker thread, which then returns to SettingTopFragment. The stored month is
 * 1-based while the DatePicker uses zero-based months, so the value is shifted by one on save and
 * on restore.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.library.init_func;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.net.ssl.HttpsURLConnection;

public class Setting02Fragment extends Fragment implements View.OnClickListener,  BackPressedListener{

	private Activity mActivity;
	/**
	 * Wired in onActivityCreated: 01 goes back, 02 saves the picked date, 03 skips the date.
	 */
	private Button mLinkButtonS01,mLinkButtonS02,mLinkButton03;


	/**
	 * Request state shared with the worker thread in UpdateSetting, whose finally block closes the
	 * stream and disconnects.
	 */
	HttpsURLConnection urlCon = null;
	String response;
	InputStream in = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_setting_02, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// button動作を追加
		mLinkButtonS01 = (Button)mActivity.findViewById(R.id.setting_02_button01);
		mLinkButtonS01.setOnClickListener(this);
		mLinkButtonS02 = (Button)mActivity.findViewById(R.id.setting_02_button02);
		mLinkButtonS02.setOnClickListener(this);
		mLinkButton03 = (Button)mActivity.findViewById(R.id.setting_02_button03);
		mLinkButton03.setOnClickListener(this);


		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);


		// birth_flg is 1 after the date was skipped and 0 once one was saved; the default 9 means
		// neither has happened. The date parts default to 0, meaning nothing stored.
		SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
		int birth_flg = setting_data.getInt("birth_flg", 9);
		int data_year = setting_data.getInt("birth_year", 0);
		int data_month = setting_data.getInt("birth_month", 0);
		int data_day = setting_data.getInt("birth_day", 0);

		DatePicker datePicker = (DatePicker) mActivity.findViewById(R.id.birth_day);

		// A skipped date and an incomplete stored date both fall back to 38 years before the
		// current year. Only a date with all three parts non-zero is restored, with its 1-based
		// month shifted back, so a stored 3 opens on index 2, the third month.
		if(birth_flg == 1){
			datePicker.init(year - 38, month - 1, day, null);
		}else if(data_year != 0 && data_month != 0 && data_day != 0){
			datePicker.init(data_year, data_month - 1, data_day, null);
		}else{
			datePicker.init(year - 38, month - 1, day, null);
		}

		GregorianCalendar gcal = new GregorianCalendar();
		gcal.set(year, month, day);
		// Capping the picker at today keeps a future birth date from being chosen.
		datePicker.setMaxDate(gcal.getTimeInMillis());

		int setting_flag = setting_data.getInt("SettingCompletion", 0);
		// In edit mode the header changes to a settings-change title and the setup-order view and
		// skip button are hidden, leaving only back and save.
		if(setting_flag == 1){
			Button button_02 = (Button) mActivity.findViewById(R.id.setting_02_button02);
			button_02.setText(R.string.setting_02_button02);

			TextView header_margin = (TextView) mActivity.findViewById(R.id.header_margin);
			header_margin.setText("設定変更");
			View init_view = mActivity.findViewById(R.id.setting_order);
			View init_button = mActivity.findViewById(R.id.setting_02_button03);
			init_view.setVisibility(View.GONE);
			init_button.setVisibility(View.GONE);

		}

	}

	// Fragment切換処理
	private void startFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting03Fragment());

	}

	private void settingtopFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new SettingTopFragment());

	}

	// Fragment切換処理
	private void backFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting01Fragment());

	}

	// Fragment切換処理
	private void aboutFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new AboutScreenFragment());

	}


	@Override
	public void onClick(View v) {


		int ClickButton = v.getId();

		// Clicks are routed by both button id and SettingCompletion. During setup the buttons step
		// through the flow, to Setting01Fragment or Setting03Fragment. After setup, back returns
		// to SettingTopFragment and save also uploads the date.
		SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
		int setting_flag = setting_data.getInt("SettingCompletion", 0);
		if(ClickButton == R.id.setting_02_button01 && setting_flag == 0){

			backFragment();

		}else if(ClickButton == R.id.setting_02_button01 && setting_flag == 1){

			// すでに設定済みの場合はトップページに戻る。
			settingtopFragment();

		}else if(ClickButton == R.id.setting_02_button02 && setting_flag == 0){

			SharedPreferences.Editor editor = setting_data.edit();
			DatePicker datePicker = (DatePicker) mActivity.findViewById(R.id.birth_day);

			int year = datePicker.getYear();
			// getMonth is zero-based, so adding 1 stores 1 to 12, the form that onActivityCreated
			// subtracts from and that UpdateSetting pads to two digits.
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();

			// birth_flg 0 records that a date was given and clears an earlier skip.
			editor.putInt("birth_flg", 0);
			editor.putInt("birth_year", year);
			editor.putInt("birth_month", month);
			editor.putInt("birth_day", day);
			// commit writes synchronously, so Setting03Fragment sees the new date when it reads
			// these keys for its summary.
			editor.commit();

			startFragment();


		}else if(ClickButton == R.id.setting_02_button02 && setting_flag == 1){

			SharedPreferences.Editor editor = setting_data.edit();
			DatePicker datePicker = (DatePicker) mActivity.findViewById(R.id.birth_day);

			int year = datePicker.getYear();
			int month = datePicker.getMonth() + 1;
			int day = datePicker.getDayOfMonth();

			editor.putInt("birth_flg", 0);
			editor.putInt("birth_year", year);
			editor.putInt("birth_month", month);
			editor.putInt("birth_day", day);
			editor.commit();

			// UpdateSetting reads the date back from preferences on its own thread, so the commit
			// above has to come first.
			UpdateSetting();


		}else if(ClickButton == R.id.setting_02_button03){

			// A date picked before is dropped, so the server gets no date.
			SharedPreferences.Editor editor = setting_data.edit();
			// Setting03Fragment shows birth_flg 1 as an undisclosed birth date.
			editor.putInt("birth_flg", 1);
			editor.remove("birth_year").remove("birth_month").remove("birth_day");
			editor.commit();

			startFragment();
		}


	}

	@Override
	public boolean onBackPressed() {

		SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
		int setting_flag = setting_data.getInt("SettingCompletion", 0);

		// During setup back leads to Setting01Fragment and after setup to AboutScreenFragment. Any
		// other flag value stays here, and true is returned either way so the press counts as
		// handled.
		if(setting_flag == 0){
			backFragment();
		}else if(setting_flag == 1){
			aboutFragment();
		}


		return true;
	}

	/**********************************************
	 *  選択された設定を送信
	 ***********************************************/
	private void UpdateSetting(){

		// A request is sent only when "SettingID" holds an AppUUID, which Setting04Fragment stores
		// after registering. Without one nothing is sent and the screen does not change.
		SharedPreferences setting_id = mActivity.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
		final String AppUUID = setting_id.getString("AppUUID", "");

		if(!AppUUID.equals("")){


			// The request blocks while waiting for the reply, so it runs on the thread started
			// below.
			Runnable UpdateSet = new Runnable() {
				public void run() {

					SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
					String data_sex = setting_data.getString("regist_sex","");
					// birthYM is the year followed by the two-digit month: month 3 becomes "03",
					// so a four-digit year gives six digits. Missing values give "0" and "00".
					String text_year = String.format("%d",setting_data.getInt("birth_year", 0));
					String text_month = String.format("%02d",setting_data.getInt("birth_month", 0));
					String YubiSashiRegistURL = getString(R.string.UPDATE_SETTING_URL);
					String Parameter = "?uuid=" + AppUUID + "&birthYM=" + text_year +text_month + "&gender=" + data_sex
							 + init_func.GetAppIDParamText(mActivity,false) + init_func.GetOSAndVerParamText(mActivity,false);

					try {

						URL url = new URL(YubiSashiRegistURL + Parameter);

						urlCon = init_func.makeForceConnection(url,mActivity);
						urlCon.setRequestMethod("POST");
					    urlCon.setDoOutput(true);

						in = urlCon.getInputStream();									//URLの内容取得
						BufferedReader br = new BufferedReader( new InputStreamReader(in));
						String temp;                                                    // 一時保存用
						StringBuffer bufStr = new StringBuffer();                          // バッファ
						// Lines are joined with no separator, so a multi-line reply becomes one
						// string before the comma split.
						while( null != (temp = br.readLine())) {                        // 読み出し
								bufStr.append(temp);
						}
						response = bufStr.toString();                                       // 文字列変換


					} catch (FileNotFoundException e) {

						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (KeyManagementException e) {
						e.printStackTrace();
					}finally{
						if(response != null){
							//受信データをカンマ区切りで分解
								String[] data = response.split(",", 0);
								// A first field of "OK" logs success and any other value except
								// "NG" logs failure. An "NG" reply is neither logged nor acted on.
								if((data.length > 0) && !(data[0].equals("NG"))){

									if(data[0].equals("OK")){
										Log.d("DEBUG", "=====>  UPDATE_SETTING SUCCESS!");
									}else{
										Log.d("DEBUG", "=====> UPDATE_SETTING FAILED!");
									}

								}else{
								    if((data != null) && (data.length < 3)){

								    }
								}

						}


						// Cleanup sits in finally so the stream and connection are released after
						// success and after each caught exception.
						if(in != null){
							try {
								in.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if( urlCon != null ){   //接続の後始末
							 urlCon.disconnect();
						}

						// This runs after cleanup whatever the request's outcome, so the user
						// leaves this screen even when the upload failed.
						settingtopFragment();

					}

				}
			};
			Thread R = new Thread(UpdateSet);
			R.start();

		}

	}

}
