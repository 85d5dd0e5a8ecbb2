/*
 * Shows a scan history list downloaded from a server and lets the user open an entry. When the
 * activity is created, the fragment sets up the list's click handler and starts a background
 * thread. That thread POSTs the stored UUID to a URL built from a string resource and query
 * parameters, reads every response line, and splits each line on commas into a ListItem. It then
 * sets an adapter on the UI thread. Tapping an entry with a non-empty third field clears the back
 * stack and opens AboutScreenFragment for that value. Back press always swaps in a new
 * AboutScreenFragment through the activity.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.library.init_func;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class ScanRirekiFragment extends Fragment implements BackPressedListener {

    static final int BUF_SIZE = 512;
    /**
     * Rebuilt in the worker thread's finally block and handed to the adapter on the UI thread; it
     * stays null until the first download finishes.
     */
    private List<ListItem> list = null;
    private MainActivity mActivity;
    String response;
    /**
     * Collects raw response lines across the try and finally blocks, and is cleared at the end so
     * a later download starts empty.
     */
    ArrayList<String> buff_list = new ArrayList<String>();  //バッファ用ArrayList
    /**
     * Kept as fields so the finally block can close the stream and disconnect even when an
     * exception stops the request partway.
     */
    HttpsURLConnection urlCon = null;  //URL接続用クラス
    InputStream in = null;  //InputStream用


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cached here because onActivityCreated and the worker thread use it, and
        // the lifecycle runs this method first.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_scan_rireki, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        ListView listView = (ListView) mActivity.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clickされた時の処理
                ListView listView = (ListView)parent;
                ListItem item = (ListItem)listView.getItemAtPosition(position);
                String theURL = item.getText3();

                // Entries with an empty third field, such as the no-data placeholder, do nothing
                // when clicked.
                if(!theURL.equals("")) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Pops back to the first back stack entry inclusively, emptying the stack
                    // before the content frame is replaced.
                    if(getFragmentManager().getBackStackEntryCount() > 0) {
                        getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("ScanURL", theURL);
                    bundle.putInt("ScanFLAG", 1);
                    AboutScreenFragment fragment = new AboutScreenFragment();
                    fragment.setArguments(bundle);

                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.commit();

                }
            }
        });

        // Runs on every activity creation, and the list stays empty until the worker posts the
        // adapter.
        downloadRIREKI();

    }

    private void downloadRIREKI() {

        new Thread(new Runnable() {
            @Override
            public void run() {


                int i;
                String tmpdata = "";
                String[] result_data = null;
                boolean is_error = false;

                // A missing UUID falls back to an empty string, and the request is still sent with
                // it.
                SharedPreferences setting_id = mActivity.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
                String AppUUID = setting_id.getString("AppUUID", "");       //UUID取得
                // The UUID is sent twice, in the query string here and again in the POST body
                // below.
                String requestURL = getString(R.string.RIREKI_URL) + "?uuid=" + AppUUID + init_func.GetAppIDParamText(mActivity, false) + init_func.GetOSAndVerParamText(mActivity, false);
                String postData = "";
                boolean is_error2 = false;

                Log.d("DEBUG", "=====> rssinfo access start");

                try {
                    URL url = new URL(requestURL);
                    urlCon = init_func.makeForceConnection(url, mActivity);
                    urlCon.setRequestMethod("POST");
                    urlCon.setDoOutput(true);

                    postData = "id=" + AppUUID;
                    // Closing the PrintStream finishes the request body before getInputStream
                    // reads the response.
                    PrintStream ps = new PrintStream(urlCon.getOutputStream());
                    ps.print(postData);
                    ps.close();

                    in = urlCon.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(in));

                    while((tmpdata = br.readLine())!=null){
                        buff_list.add(tmpdata);
                    }

                } catch (ProtocolException e) {
                    e.printStackTrace();
                    is_error2 = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    is_error2 = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    is_error2 = true;
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    is_error2 = true;
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    is_error2 = true;
                } finally {
                    Log.d("DEBUG", "=====> rssinfo access end");

                    list = new ArrayList<ListItem>();

                    // Any caught exception becomes the single error flag used for choosing the
                    // list contents.
                    if(is_error2 == true) {
                        is_error = true;
                    }

                    // An empty response, or a first line whose first field is "NG", counts as an
                    // error and yields only the placeholder item.
                    if(is_error == false) {
                        if(buff_list.size() <= 0) {
                            is_error = true;
                        }
                        else {
                            // Limit 0 drops trailing empty fields, which is enough here because
                            // only the first field is checked.
                            result_data = buff_list.get(0).split(",", 0);
                            if (result_data[0].equals("NG")) is_error = true;
                        }
                    }

                    if(is_error == false) {
                        for (i = 0; i < buff_list.size(); i++) {
                            tmpdata = buff_list.get(i);
                            // Limit -1 keeps trailing empty fields, so "0,Name,Time," gives four
                            // elements with an empty link. Field 0 is ignored, and every line must
                            // have at least four fields.
                            String result[] = tmpdata.split(",", -1);
                            ListItem item = new ListItem();
                            item.setText(result[1]);
                            item.setText2(result[2]);
                            item.setText3(result[3]);

                            list.add(item);
                        }
                    }
                    else {
                        if(result_data != null) {
                            if(result_data.length < 3) {
                            }
                        }
                        // A single placeholder row with the no-data text and empty second and
                        // third fields, so clicking it opens nothing.
                        ListItem item = new ListItem();
                        item.setText(mActivity.getString(R.string.scan_rireki_nodata));
                        item.setText2("");
                        item.setText3("");

                        list.add(item);
                    }

                    buff_list.clear();          //後始末

                    // Cleanup runs whether or not the request succeeded, and a close failure is
                    // ignored.
                    if(in != null) {
                        try {
                            in.close();         //後始末
                        }
                        catch(IOException e) {
                            //もう何もしない・・・
                        }
                    }
                    if(urlCon != null) urlCon.disconnect();


                    //フラグメント生成画像リストセット後の処理
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageArrayAdapter adapter = new ImageArrayAdapter(
                                    mActivity,
                                    R.layout.list_view_rireki_item,
                                    list);
                            ListView lv = (ListView) mActivity.findViewById(R.id.listview);
                            if (lv != null) {
                                lv.setAdapter(adapter);
                            }
                        }
                    });

                }
            }
        }).start();
    }


    /**
     * Hands a fresh AboutScreenFragment to the activity's own transaction helper instead of
     * popping the back stack.
     */
    private void backFragment() {
        final AboutScreenFragment fragment = new AboutScreenFragment();
        mActivity.initFragmentTransaction(fragment);    /*Fragment生成クラスへ遷移*/
    }
    /**
     * Returning true reports the back press as handled, so the default back action is skipped.
     */
    @Override public boolean onBackPressed() {
        backFragment();
        return true;
    }
}
