/*
 * Shows the terms-of-use agreement that opens the settings flow. When the fragment's activity is
 * created, it wires the buttons and the agreement text, then starts a background thread that
 * fetches the agreement over HTTPS and posts it into the agreement text view on the UI thread.
 * Tapping the agreement text opens its layout, and the close button hides it again. The decline
 * button needs two presses: the first swaps in a final-confirmation message and the second goes to
 * InformationFragment. The accept button moves on to Setting01Fragment, and Back returns to
 * SettingFirstFragment.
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
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.InformationFragment;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.library.init_func;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class shows the agreement before the settings.
 */
public class Setting00Fragment extends Fragment implements OnClickListener,
BackPressedListener{
    /** button when the user click the button(go next). */
    private Button mLinkButtonS01;
    /** button when the user click the button(do not set). */
    private Button mLinkButtonS02;
    /** button when the user click the button(close the agreement). */
    private Button mLinkButtonS03;
    /** Instance of the activity. */
    private Activity mActivity;
    /** buffer size. */
    static final int BUF_SIZE = 512;
    /** response from URL which accessed. */
    String response;
    /** HttpsURLConnection. */
    HttpsURLConnection urlCon = null;
    /** InputStream. */
    InputStream in = null;
    /** NewSEND string resource. */
    String NewSEND;
    /** text of the agreement ID. */
    String kiyakuID;
    /** agreement flag. */
    private int flg_kiyaku;
    /** return flag. */
    int ReturnFlag = 0;

    /**
     * Caches the activity before anything else, because onActivityCreated and the download thread
     * both read mActivity. The layout is inflated without attaching, since the fragment framework
     * adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(
                R.layout.fragment_setting00, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found through the activity, not this fragment's own view, so these ids must be
        // unique within the activity's whole layout. This runs after onCreateView, so mActivity is
        // already set.
        super.onActivityCreated(savedInstanceState);
        mLinkButtonS01 = (Button) mActivity.findViewById(R.id.setting00_button1);
        //設定する
        mLinkButtonS01.setOnClickListener(this);
        mLinkButtonS02 = (Button) mActivity.findViewById(R.id.setting00_button2);
        //設定しない
        mLinkButtonS02.setOnClickListener(this);
        mLinkButtonS03=
                (Button) mActivity.findViewById(R.id.setting00_buckbutton1);
        //同意しないボタン
        mLinkButtonS03.setOnClickListener(this);
        //同意文をクリックすると表示へ移行
        View agreement = mActivity.findViewById(R.id.setting00_text);
        agreement.setOnClickListener(this);

        // Both resource strings are read here on the UI thread, before the thread starts, so that
        // it can use kiyakuID when it builds the URL.
        NewSEND = getString(R.string.NewSEND);
        kiyakuID = getString(R.string.kiyakuID);
        // Returns at once; the agreement text shows up later, once the thread finishes, and stays
        // unchanged if the download fails.
        KiyakuGet();
    }

    /**
     * 約款取得
     */
    private void KiyakuGet(){
        //約款取得処理
        //取得・表示済みフラグ処理
        flg_kiyaku=0;
        //URLよりTerms&ConditionsのEULAテキスト(ver1)を取得し、表示する
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("DEBUG", "=====> kiyaku1 data access start");

                String CSVurl1 = getString(R.string.REGIST_KIYAKU1_URL);

                String lang = init_func.language_get(
                        getActivity());
                CSVurl1 = CSVurl1+"?kiyakuid="+kiyakuID+"&lang="+lang;
                CSVurl1 = CSVurl1+init_func.GetAppIDParamText(getActivity(), false);
                CSVurl1 = CSVurl1+init_func.GetOSAndVerParamText(getActivity(), false);
                try {
                    URL url = new URL(CSVurl1);
                    try {
                        // makeForceConnection can throw the two security exceptions caught just
                        // below. In that case they are only logged and response stays unset.
                        urlCon = init_func.makeForceConnection(
                                url, mActivity);
                        // HTTP メソッドの設定
                        urlCon.setRequestMethod("POST");
                        // The request is a POST with output enabled, but no body is written.
                        // Everything travels in the query string, and getInputStream is what
                        // actually sends the request.
                        urlCon.setDoOutput(true);
                        in = urlCon.getInputStream();
                        // This reader keeps every '\n' and '\r', so appending its lines rebuilds
                        // the agreement text with its line breaks intact, which a plain
                        // BufferedReader would strip.
                        ExtensionBufferedReader br = new ExtensionBufferedReader(
                                new InputStreamReader(in));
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
                    // The finally block runs after both success and failure. Only a non-null
                    // response gets displayed.
                    Log.d("DEBUG", "=====> kiyakudata access end");
                    if (response != null){
                        // Only the first comma-separated field is checked, but the whole response,
                        // commas included, is what gets displayed. For example, "NG,E1" shows
                        // nothing. An empty body splits to one empty element, so it sets empty
                        // text.
                        String[] data = response.split(",", 0);
                        if (data.length > 0 && !data[0].equals("NG")) {
                            // TextView changes must run on the main thread, so the update is
                            // posted there from this worker thread.
                            mActivity.runOnUiThread(new Runnable() {

                                public void run() {
                                    TextView regist_01_kiyaku_comment =
                                            (TextView) mActivity.findViewById(R.id.agreement_text);
                                    // If the activity's layout has no agreement_text view at that
                                    // moment, nothing is set.
                                    if (regist_01_kiyaku_comment != null) {
                                        regist_01_kiyaku_comment.setText(response);
                                    }
                                }
                            });
                        } else if (data != null && data.length < 3){
                        }
                    }

                    //後処理

                    if (in != null) {
                        // The stream is closed before the connection is disconnected. A failure to
                        // close is only logged.
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlCon != null) {
                        urlCon.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Change the fragment to Setting01Fragment.
     */
    private void startFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new Setting01Fragment());
    }

    /**
     * Change the fragment to InformationFragment.
     */
    private void endFragment() {
        ((MainActivity) mActivity).initFragmentTransaction(new InformationFragment());
    }

    /**
     * Backward step of fragment.
     */
    private void backFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new SettingFirstFragment());
    }

    /**
     * This handler serves all four registered views. The first if-chain only toggles the agreement
     * layout, and the second handles the two setting buttons.
     */
    @Override
    public void onClick(View v) {

        int ClickIvent = v.getId();

        if(ClickIvent == R.id.setting00_text){
            View agreement_init = mActivity.findViewById(R.id.agreement_layout);
            agreement_init.setVisibility(View.VISIBLE);
        }else if(ClickIvent == R.id.setting00_buckbutton1) {
            mActivity.findViewById(R.id.agreement_layout).setVisibility(View.GONE);
        }
        // The decline button works in two steps. The first press rewrites the button and message
        // with the final-confirmation strings and sets ReturnFlag to 1, and the next press takes
        // the branch below. Nothing in this class resets ReturnFlag, so it stays 1 for this
        // instance's lifetime.
        if (ClickIvent == R.id.setting00_button2 && ReturnFlag != 1) {
            mLinkButtonS02.setText(R.string.regist_00_last_button_no);
            ((TextView)mActivity.findViewById(R.id.agreement_title))
                .setText(R.string.regist_00_last_title);
            ((TextView)mActivity.findViewById(R.id.agreement_comment))
                .setText(R.string.regist_00_last_comment);
            ReturnFlag = 1;
        } else if (ClickIvent == R.id.setting00_button2 && ReturnFlag == 1) {
            // アプリのデフォルト画面へ戻る
            endFragment();
        } else if (ClickIvent == R.id.setting00_button1) {
            // Accepting writes no entries here; the editor is committed empty, and the gender
            // choice is stored later by Setting01Fragment.
            SharedPreferences setting_data =
                    mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
            Editor editor = setting_data.edit();
            editor.commit();
            startFragment();
        }
    }

    /**
     * Returning true marks Back as handled. It always goes to SettingFirstFragment, whether or not
     * the agreement layout is showing.
     */
    @Override
    public boolean onBackPressed() {
        backFragment();
        return true;
    }

    /**
     * BufferedReader whose lines keep their line terminator.
     */
    public class ExtensionBufferedReader extends BufferedReader {

        /**
         * constructor of class ExtensionBufferedReader.
         * @param in
         */
        public ExtensionBufferedReader(Reader in) {
            super(in);
        }

        /**
         * constructor of class ExtensionBufferedReader.
         * @param in
         * @param sz
         */
        public ExtensionBufferedReader(Reader in, int sz) {
            // sz is the buffer size handed on to BufferedReader.
            super(in, sz);
        }

        /**
         * read the line including its '\n' or '\r' from the reader.
         */
        @Override
        public String readLine() throws IOException {
            // Reads one char at a time and returns as soon as a '\n' or '\r' has been appended,
            // terminator included, so "\r\n" comes back as two calls, "a\r" then "\n". At end of
            // stream it returns the remaining text, or null if no chars were read. For example,
            // "ab\ncd" yields "ab\n", then "cd", then null.
            StringBuffer strBfr = new StringBuffer();
            int num;
            try {
                while ((num = this.read()) >= 0) {
                    strBfr.append((char) num);
                    switch ((char) num) {
                    case '\n':
                    case '\r':
                        return strBfr.toString();
                    default:break;
                    }
                }
            } catch (IOException e) {
                // Rethrows the IOException unchanged, so the caller sees the same failure as an
                // uncaught read error.
                throw e;
            }
            return strBfr.length() == 0 ? null : strBfr.toString();
        }
    }
}
