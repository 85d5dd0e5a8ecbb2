/*
 * Runs the gender step of the settings, switching its behaviour on the SettingCompletion flag
 * stored in SettingData, where 0 means the first setup and 1 means a change to settings already
 * made. During first setup, tapping the male or female image stores "m" or "f" under regist_sex,
 * skipping stores an empty string, and each choice moves on to Setting02Fragment. In change mode,
 * tapping an image stores the value and calls UpdateSetting, which sends uuid, birth year-month
 * and gender to the server on a background thread and then opens SettingTopFragment; skipping goes
 * straight there. Back leads to Setting00Fragment or AboutScreenFragment, depending on the same
 * flag.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

import javax.net.ssl.HttpsURLConnection;

/**
 * This class shows the gender selection of the settings.
 */
public class Setting01Fragment extends Fragment implements OnClickListener, BackPressedListener {
    /** image to select male. */
    private ImageView mLinkButtonS01;
    /** image to select female. */
    private ImageView mLinkButtonS02;
    /** button to skip the selection. */
    private Button mLinkButtonS03;
    /** Instance of the activity. */
    private Activity mActivity;
    /** response from URL which accessed. */
    String response;
    /** HttpsURLConnection. */
    HttpsURLConnection urlCon = null;
    /** InputStream. */
    InputStream in = null;

    /**
     * The activity is cached because every later lookup, preference read and navigation goes
     * through mActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(
                R.layout.fragment_setting_01, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // As in the agreement screen, views are found through the activity, so these ids must be
        // unique within the whole activity layout.
        mLinkButtonS01 = (ImageView) mActivity.findViewById(R.id.Image_man);
        mLinkButtonS01.setOnClickListener(this);
        mLinkButtonS02 = (ImageView) mActivity.findViewById(R.id.Image_woman);
        mLinkButtonS02.setOnClickListener(this);
        mLinkButtonS03 = (Button) mActivity.findViewById(R.id.secret01button1);
        mLinkButtonS03.setOnClickListener(this);

        // 既に設定している場合は変更に対応
        SharedPreferences setting_data_get =
                mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
        // A missing key reads as 0. Only 1 relabels the skip button and header and hides
        // setting_order; any other value leaves the first-setup layout.
        int setting_flag = setting_data_get.getInt("SettingCompletion", 0);
        if (setting_flag == 1){
            // Button text change
            ((Button)mActivity.findViewById(R.id.secret01button1))
                .setText(R.string.fragment_setting03_button_text1);
            TextView for_setting_margin = (TextView) mActivity.findViewById(R.id.header_margin);
            for_setting_margin.setText("設定変更");
            mActivity.findViewById(R.id.setting_order).setVisibility(View.GONE);
        }
    }

    /**
     * Change the fragment to Setting02Fragment.
     */
    private void startFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new Setting02Fragment());
    }

    /**
     * Change the fragment to SettingTopFragment.
     */
    private void settingtopFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new SettingTopFragment());
    }

    /**
     * Backward step of fragment.
     */
    private void backFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new Setting00Fragment());
    }

    /**
     * Back launch about Fragment.
     */
    private void aboutFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new AboutScreenFragment());
    }

    /**
     * Picks its branch from the pair of clicked id and SettingCompletion flag. If the flag is
     * neither 0 nor 1, no branch matches, so nothing is stored and the screen does not change.
     */
    @Override
    public void onClick(View v) {
        int ClickButton = v.getId();
        SharedPreferences setting_data =
                mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
        // The flag is read again on every click rather than cached, so it reflects the latest
        // stored value.
        int setting_flag = setting_data.getInt("SettingCompletion", 0);
        Editor editor = setting_data.edit();
        if(ClickButton == R.id.Image_man && setting_flag == 0){
            editor.putString("regist_sex", "m");
            // commit writes synchronously before navigating, so the next screen, or
            // UpdateSetting's thread, reads the new gender.
            editor.commit();
            startFragment();
        } else if (ClickButton == R.id.Image_woman && setting_flag == 0){
            editor.putString("regist_sex", "f");
            editor.commit();
            startFragment();
        } else if(ClickButton == R.id.Image_man && setting_flag == 1){
            editor.putString("regist_sex", "m");
            editor.commit();
            UpdateSetting();
        } else if (ClickButton == R.id.Image_woman && setting_flag == 1){
            editor.putString("regist_sex", "f");
            editor.commit();
            UpdateSetting();
        } else if (ClickButton == R.id.secret01button1 && setting_flag == 0){
            // In first setup, skipping stores an empty gender. UpdateSetting's read with default
            // "" treats it the same as a missing key.
            editor.putString("regist_sex", "");
            editor.commit();
            startFragment();
        } else if (ClickButton == R.id.secret01button1 && setting_flag == 1){
            // In change mode, skipping leaves regist_sex as it was, since nothing is put before
            // the commit.
            editor.commit();
            settingtopFragment();
        }
    }


    /**
     * Always returns true, even when the flag matches neither branch and no navigation happens.
     */
    @Override
    public boolean onBackPressed() {
        SharedPreferences setting_data =
                mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
        int setting_flag = setting_data.getInt("SettingCompletion", 0);
        if (setting_flag == 0){
            backFragment();
        } else if (setting_flag == 1){
            aboutFragment();
        }
        return true;
    }

    /**
     * Reads AppUUID from the SettingID preferences. If it is empty, no request is made and no
     * navigation happens, so the user stays on this screen after the gender has already been
     * saved.
     */
    private void UpdateSetting() {
        // TODO AppUUIDが取得できていない時の処理

        //Get AppUUID
        SharedPreferences IDData =
                mActivity.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
        String AppUUID = IDData.getString("AppUUID", "");

        if (!AppUUID.equals("")){

            new Thread(new Runnable() {
                @Override
                public void run() {
                    //Get shared preferences
                    SharedPreferences setting_data =
                            mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
                    // Reads back the gender that onClick has just committed, along with the birth
                    // values stored by other steps of the flow.
                    String data_sex = setting_data.getString("regist_sex", "");
                    // The year is formatted plainly and the month is zero-padded to two digits.
                    // For example, 1985 and 3 give 198503, while missing keys give "0" and "00",
                    // so "000".
                    String text_year =
                            String.format("%d", setting_data.getInt("birth_year", 0));
                    String text_month =
                            String.format("%02d", setting_data.getInt("birth_month", 0));

                    String RegistURL = getString(R.string.UPDATE_SETTING_URL);

                    //URL生成
                    String Parameter = "?uuid=" + AppUUID
                            + "&birthYM=" + text_year + text_month
                            + "&gender=" + data_sex;
                    // With uuid u1, birth 198503 and gender f, the query becomes
                    // ?uuid=u1&birthYM=198503&gender=f, followed by the app-id and OS/version
                    // parameters. None of the values is URL-encoded.
                    Parameter = Parameter+init_func.GetAppIDParamText(mActivity, false);
                    Parameter = Parameter+init_func.GetOSAndVerParamText(mActivity, false);

                    try {
                        URL url = new URL(RegistURL + Parameter);
                        try {
                            urlCon = init_func.makeForceConnection(
                                    url, mActivity);
                            // HTTP メソッドの設定
                            urlCon.setRequestMethod("POST");
                            // POST with output enabled but no body; all the data goes in the query
                            // string built above.
                            urlCon.setDoOutput(true);
                            in = urlCon.getInputStream();
                            // A plain BufferedReader drops line terminators, so lines are joined
                            // with nothing between them, which is enough for a comma-separated
                            // result.
                            BufferedReader br = new BufferedReader(new InputStreamReader(in));
                            StringBuffer bufStr = new StringBuffer();
                            String temp = "";
                            while ((temp = br.readLine()) != null) {
                                bufStr.append(temp);
                            }

                            // 文字列として返す。
                            response = bufStr.toString();


                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (KeyManagementException e) {
                            e.printStackTrace();
                        }
                    } catch (FileNotFoundException e) {
                        // URL not Found Exception
                        e.printStackTrace();
                    } catch (IOException e) {
                        // 入出力エラー
                        e.printStackTrace();
                    } finally {

                        // 結果の処理

                        if (response != null){
                            // A first field of "OK" logs success, any other value except "NG" logs
                            // failure, and "NG" logs nothing. The outcome does not change what
                            // happens next.
                            String[] data = response.split(",", 0);
                            if (data.length > 0 && !data[0].equals("NG")) {
                                // 成否判定
                                // 「OK」
                                if (data[0].equals("OK")) {
                                    Log.d("DEBUG", "=====>  UPDATE_SETTING SUCCESS!");
                                } else {
                                    Log.d("DEBUG", "=====> UPDATE_SETTING FAILED!");
                                }
                            } else if (data != null && data.length < 3){
                            }
                        }

                        //後処理

                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (urlCon != null) {
                            urlCon.disconnect();
                        }


                        // Runs on the worker thread after cleanup, whether the request succeeded,
                        // returned a failure or threw, so SettingTopFragment opens in every case
                        // once a uuid exists.
                        settingtopFragment();
                    }

                }
            }).start();
        }
    }

}
