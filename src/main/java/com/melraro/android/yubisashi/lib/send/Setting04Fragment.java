/*
 * Registers the device with the server as soon as the screen is set up, then lets the user finish
 * setup. A worker thread reads the gender and birth year and month from "SettingData" and sends
 * them as a POST together with the app and OS parameters. On an accepted reply it hands the UUID
 * to the main thread through mHandler, which stores it under "SettingID", where Setting02Fragment
 * later looks for it. An I/O failure sends the user back to Setting03Fragment. The finish button
 * marks setup complete and opens AboutScreenFragment.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.library.init_func;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class Setting04Fragment extends Fragment implements View.OnClickListener, BackPressedListener {

	private Activity mActivity;
	private String NewSEND;

	/**
	 * Filled in by MyThread from preferences just before the request URL is built.
	 */
	private int data_year;
	private int data_month;
	private String data_sex;
	private String text_year;
	private String text_month;
	private String AppID;
	/**
	 * Created on the main thread in onActivityCreated, so Runnables posted from MyThread run on
	 * the main thread.
	 */
	private Handler mHandler;
	private Button mLinkButtonS01;

	/**
	 * Request state used by MyThread; its finally block closes the stream and disconnects.
	 */
	HttpURLConnection urlCon = null;
	String response;
	InputStream in = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_setting_04, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		mLinkButtonS01 = (Button)mActivity.findViewById(R.id.setting_04_button01);
		mLinkButtonS01.setOnClickListener(this);
		// The Handler must exist before the thread starts, because the thread posts to it when the
		// reply arrives.
		mHandler = new Handler();
		
		MyThread thread = new MyThread();
		NewSEND = "true";
		thread.start();
	}

	/**
	 * Runs the registration request off the main thread; it is started once per onActivityCreated
	 * call.
	 */
	class MyThread extends Thread{

		@Override
		public void run() {

			String AppIDgetURL;

			SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
			data_sex = setting_data.getString("regist_sex","");
			data_year = setting_data.getInt("birth_year", 0);
			data_month = setting_data.getInt("birth_month", 0);
			text_year = String.valueOf(data_year);
			// birthmonth is the year followed by the zero-padded month, so month 3 is sent as
			// "03". With nothing stored it is "0" followed by "00".
			text_month = String.format("%02d",data_month);
			getString(R.string.issure_code);

			AppIDgetURL = getString(R.string.REGIST_URL);
			AppIDgetURL += 	init_func.GetAppIDParamText(mActivity,true) + "&gender=" + data_sex
								 + "&birthmonth=" + text_year + text_month
								 + init_func.GetOSAndVerParamText(mActivity,false);


			try {

				URL url = new URL(AppIDgetURL);
				
				urlCon = init_func.makeForceConnection(url,mActivity);
				urlCon.setRequestMethod("POST");
				urlCon.setDoOutput(true);

				in = urlCon.getInputStream();									//URLの内容取得
				BufferedReader br = new BufferedReader( new InputStreamReader(in));
				String temp;                                                    // 一時保存用
				StringBuffer bufStr = new StringBuffer();                          // バッファ
				while( null != (temp = br.readLine())) {                        // 読み出し
						bufStr.append(temp);
				}
				response = bufStr.toString();                                       // 文字列変換


			} catch (FileNotFoundException e) {
				// A missing resource or any other I/O error returns to the confirmation screen.
				// The return still runs the finally block, which releases the stream and
				// connection.
				backFragment();

				return;
			}catch (IOException e) {									//I/Oエラー
				backFragment();

				return;
			}catch (NoSuchAlgorithmException e) {
				// A failure to set up the secure connection is only printed; the screen stays
				// where it is.
				e.printStackTrace();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} finally {
				// The reply is comma-separated: the first field is the status and the second is
				// taken as the UUID. Any status other than "NG" with a second field stores data[1].
				if(response != null){

					String[] data = response.split(",", 0);				//受信データをカンマ区切りで分解
						if((data.length > 1) && !(data[0].equals("NG"))){

							// The preference write is posted to the main thread. data[1] exists
							// because the check above required at least two fields.
							mHandler.post(new Runnable(){
								public void run() {

									String[] data = response.split(",", 0);
									SharedPreferences setting_data = mActivity.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = setting_data.edit();
									// A stored AppUUID is what lets
									// Setting02Fragment.UpdateSetting send later edits.
									// RegistDeviceToken is reset to false along with it.
									editor.putString("AppUUID", data[1]);
									editor.putString("AppID", mActivity.getString(R.string.AppID));
									editor.putBoolean("RegistDeviceToken", false);
									editor.commit();

								}
							});
						}else{
						    if((data != null) && (data.length < 3)){

						    }
						}
					}

				// Releasing the stream and connection in finally covers the success path and each
				// caught exception.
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


			}
		}

	}	// class MyThread の終わり

	// Fragment切換処理
	private void startFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new AboutScreenFragment());
	}

	// Fragment切換処理
	private void backFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new Setting03Fragment());

	}

	// Fragment切換処理
	private void returnFragment(){

		MainActivity activity = (MainActivity)mActivity;
		activity.doFragmentTransaction(new SettingFirstFragment());

	}


	@Override
	public void onClick(View v) {

		int ClickIvent = v.getId();

		if(ClickIvent == R.id.setting_04_button01){

			SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = setting_data.edit();
			// SettingCompletion 1 puts Setting02Fragment into edit mode and changes where its
			// buttons and back key lead.
			editor.putInt("SettingCompletion", 1);
			editor.commit();

			init_func.init_function(mActivity);
			startFragment();

		}
	}

	@Override
	public boolean onBackPressed() {
		// Back returns to the confirmation screen and the press counts as handled.
		backFragment();

		return true;
	}

}
