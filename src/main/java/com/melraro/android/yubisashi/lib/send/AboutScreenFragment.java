/*
 * Shows a usage-guide web page with three panels that can cover it: a settings menu, a news list
 * and a shortcut panel. onCreateView records the action bar height and sets up the WebView. The
 * WebView then loads one of three pages: the top page with app parameters, a scanned http(s) URL
 * passed in the fragment arguments, or a page bundled in the app when there is no network.
 * onActivityCreated wires the toolbar buttons to onClick, which swaps panels through the show_
 * methods. Those methods and onBackPressed share the flg_menu01 and flg_menu03 flags, which record
 * which panel is open. Opening the news panel starts a background thread that posts identity and
 * birthday data to a server, parses the comma-separated reply into ListItemRSS items and hands
 * them to a ListView on the UI thread.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.InformationFragment;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.etc.AppUtility;
import com.melraro.android.yubisashi.lib.send.db.LocationDataSource;
import com.melraro.android.yubisashi.lib.send.library.ImageArrayAdapterRSS;
import com.melraro.android.yubisashi.lib.send.library.init_func;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.google.android.gms.maps.model.Marker;

import im.delight.android.location.SimpleLocation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AboutScreenFragment extends Fragment implements View.OnClickListener, BackPressedListener {
    private static final int MENU_INDEX = MainActivity.MENU_INDEX_SEND;
    private static final String TAG = "SendFragment";
    static final int BUF_SIZE = 512;
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
    public static String isDSLoaded;
    public static String dataSetSelect;
    public static String dataSetSelectName;
    public static String DSSelect;
    public static long startTime;
    Marker infoMarker;
    private Thread downloaderThread;
    private Thread downloaderThread2;
    private WebView webview;
    String response;
    HttpURLConnection urlCon = null;
    /**
     * urlConRss and in are fields so that the download thread's finally block can close whatever
     * its try opened, even after an exception.
     */
    HttpURLConnection urlConRss = null;
    InputStream in = null;
    /**
     * Raw reply lines collected by the download thread; cleared after every fetch so that the next
     * fetch starts from an empty list.
     */
    ArrayList<String> buff_list = new ArrayList<String>();
    /**
     * Items built from the last reply; replaced by a new list on every fetch and read by the
     * UI-thread runnable that sets the adapter.
     */
    private List<ListItemRSS> list;
    /**
     * flg_menu01 is 1 while the settings panel is open, and flg_menu03 is 1 while the news or
     * shortcut panel is open; every show_ method writes all three flags, so at most one of them is
     * 1.
     */
    private int flg_menu01;
    private int flg_menu02;
    private int flg_menu03;
    private int flg_csv;
    private int flg_list;
    private String load_url;
    private boolean is_list_data;
    private String AppIsPro;
    private String AppIsIn;
    private String AppIsTest;
    private String NewSEND;
    private int Net_state;
    private int changeFLG;
    private int FirstFLG;
    private SimpleLocation location;
    private LocationDataSource datasource;
    /**
     * Loading dialog for the WebView; it is non-null only between a page start and that page's
     * finish or error, which lets onPageStarted avoid opening a second dialog.
     */
    private ProgressDialog pd;
    private Bundle bundle;
    private Integer RunMode;
    private Integer CheckSpan;
    /**
     * 0 while the toolbar is at its resting position, 1 after toolbar_animate has moved it down.
     */
    private int flg_toolbar;
    /**
     * Set to 1 while a news download runs, so a second call in that time makes no request; reset
     * to 0 at the end of the thread's finally block.
     */
    private int flg_connect;
    private View mView;
    private Activity mActivity;
    private ProgressDialog progressDialog;

    private List<ListItem> mlist;
    private ImageView mLinkButtonF01;
    private ImageView mLinkButtonF02;
    private ImageView mLinkButtonF03;
    private View mLinkButtonF04;
    private View mLinkButtonF07;
    private View mLinkButtonF08;
    private View mLinkButtonF09;
    private View mLinkButtonF10;
    private ImageView mLinkButtonF11;
    private ImageView mLinkButtonF12;
    private ImageView mLinkButtonF13;
    private ImageView mLinkButtonF14;
    private ImageView mLinkButtonF15;
    private ImageView mLinkButtonF16;
    private View mLinkButtonF17;
    private ImageView mLinkImageViewS01;
    private ImageView mLinkImageViewS02;
    private ImageView mLinkImageViewS03;
    private ImageView mLinkImageViewS04;
    private ImageView mLinkImageViewS05;
    private ImageView mLinkImageViewS06;
    private View mLinkShortcut01;
    private View mLinkShortcut02;
    private View mLinkShortcut03;
    private TextView mLinkTextViewS01;
    LayoutInflater mLayoutInflater;
    /**
     * scan_flag and viewflag are read from the fragment arguments in webview_setting; a scan_flag
     * of 1 selects loading the scanned URL.
     */
    private int scan_flag;
    private String viewflag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View に機能をもたせるには inflate() で View を生成する必要があるようです
        mActivity = getActivity();
        mLayoutInflater = inflater;
        // Read from a string resource and compared with the text "true" in onClick to choose the
        // shortcut panel over the news panel.
        AppIsPro = getString(R.string.AppIsPro);
        AppIsIn = "false";
        AppIsTest = "false";
        NewSEND = "true";
        SharedPreferences systemdata = mActivity.getSharedPreferences("system_data", Context.MODE_PRIVATE);
        // RunMode defaults to 0 when the system_data preferences hold no value.
        RunMode = systemdata.getInt("RunMode", 0);
        // The action bar height is stored twice: through the static AppPreferences setter and
        // persisted under the action_bar_height key. A hidden action bar stores 0 in both.
        if (mActivity.getActionBar().isShowing()) {
            int action_bar_height = mActivity.getActionBar().getHeight();
            AppPreferences.SetActionBarHeight(action_bar_height);
        } else {
            AppPreferences.SetActionBarHeight(0);
        }
        if (getActivity().getActionBar().isShowing()) {
            int action_bar_height = getActivity().getActionBar().getHeight();
            AppPreferences.putInt(inflater.getContext(), "action_bar_height", action_bar_height);
        } else {
            AppPreferences.putInt(inflater.getContext(), "action_bar_height", 0);
        }
        // Inflated with attachToRoot false because the fragment manager attaches a fragment's
        // view; later lookups go through the returned mView.
        mView = inflater.inflate(R.layout.fragment_about_screen, container, false);
        mView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        // Must run after mView and mActivity are set above, since webview_setting finds the
        // WebView in mView and reads preferences through mActivity.
        webview_setting();
        return mView;

    }

    /**
     * The toolbar buttons are looked up in this fragment's own view: a screen this one replaces
     * (ScanResultFragment) holds views of the same ids until the replacement ends.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar is also made visible through the activity's view lookup, on top of the
        // fragment's own toolbar set visible in onCreateView.
        FrameLayout tlbar = (FrameLayout) getActivity().findViewById(R.id.toolbar);
        tlbar.setVisibility(View.VISIBLE);
        // プルダウンメニュー
        String[] item_list = {"dummy"};
        // ActionBarにメニューボタンを設定
        ((MainActivity) getActivity()).setActionbarMenuItems(item_list);
        // ImageButtonを取得
        mLinkImageViewS01 = (ImageView) mView.findViewById(R.id.button_menu);
        // Every listener registered here is onClick, which tells the views apart by their id.
        mLinkImageViewS01.setOnClickListener(this);
        mLinkImageViewS02 = (ImageView) mView.findViewById(R.id.button_scan);
        mLinkImageViewS02.setOnClickListener(this);
        mLinkImageViewS03 = (ImageView) mView.findViewById(R.id.button_info);
        mLinkImageViewS03.setOnClickListener(this);
        mLinkImageViewS04 = (ImageView) mView.findViewById(R.id.setting_menu_header_img);
        mLinkImageViewS04.setOnClickListener(this);
        mLinkImageViewS05 = (ImageView) mView.findViewById(R.id.rss_menu_header_img);
        mLinkImageViewS05.setOnClickListener(this);
        mLinkImageViewS06 = (ImageView) mView.findViewById(R.id.button_toolbar);
        mLinkImageViewS06.setOnClickListener(this);
        mLinkTextViewS01 = (TextView) mView.findViewById(R.id.setting_menu_setting_comment);
        mLinkTextViewS01.setOnClickListener(this);
        // The shortcut panel's header image closes that panel back to the web text in onClick.
        mView.findViewById(R.id.pro_shortcut_menu_header_img).setOnClickListener(this);
        if (AppIsIn.equals("true")) {
            mLinkButtonF16 = (ImageView) mView.findViewById(R.id.overlay_end_button);
            mLinkButtonF16.setVisibility(View.VISIBLE);
            mLinkButtonF16.setOnTouchListener((View.OnTouchListener) this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getMenuTitles();
        // The title is set on every resume, so it comes back when the user returns to this screen.
        getActivity().setTitle("send" + "の使い方");
    }

    private void startPROActivity() {
        Log.d("DEBUG", "=====> MAT SCAN (PRO) button pushed!!");
    }

    private void startSettingActivity() {
        Log.d("DEBUG", "=====> Setting start");
    }

    /**
     * Shows only the web text and clears all panel flags, so the next menu or info tap opens its
     * panel, and a back press leaves the screen.
     */
    private void show_webview() {
        final View about_html_text = mActivity.findViewById(R.id.about_html_text);
        final View setting_menu = mActivity.findViewById(R.id.setting_menu);
        final View rss_menu     = mActivity.findViewById(R.id.rss_menu);
        final View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        about_html_text.setVisibility(View.VISIBLE);
        setting_menu.setVisibility(View.INVISIBLE);
        rss_menu.setVisibility(View.INVISIBLE);
        pro_shortcut_menu.setVisibility(View.INVISIBLE);
        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 0;
    }

    /**
     * Shows only the settings panel; setting flg_menu01 to 1 makes the next menu tap or back press
     * return to the web text.
     */
    private void show_menuview() {
        final View about_html_text = mActivity.findViewById(R.id.about_html_text);
        final View setting_menu = mActivity.findViewById(R.id.setting_menu);
        final View rss_menu     = mActivity.findViewById(R.id.rss_menu);
        final View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        about_html_text.setVisibility(View.INVISIBLE);
        setting_menu.setVisibility(View.VISIBLE);
        rss_menu.setVisibility(View.INVISIBLE);
        pro_shortcut_menu.setVisibility(View.INVISIBLE);
        flg_menu01 = 1;
        flg_menu02 = 0;
        flg_menu03 = 0;
    }

    /**
     * Shows only the news list panel; downloadRSS fills the list's contents separately.
     */
    private void show_rssview() {
        final View about_html_text = mActivity.findViewById(R.id.about_html_text);
        final View setting_menu = mActivity.findViewById(R.id.setting_menu);
        final View rss_menu     = mActivity.findViewById(R.id.rss_menu);
        final View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        about_html_text.setVisibility(View.INVISIBLE);
        setting_menu.setVisibility(View.INVISIBLE);
        rss_menu.setVisibility(View.VISIBLE);
        pro_shortcut_menu.setVisibility(View.INVISIBLE);
        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 1;
    }

    /**
     * Sets flg_menu03 just as show_rssview does, so the info button and the back press treat the
     * shortcut panel and the news panel alike and close both to the web text.
     */
    private void show_shortcutview() {
        final View about_html_text = mActivity.findViewById(R.id.about_html_text);
        final View setting_menu = mActivity.findViewById(R.id.setting_menu);
        final View rss_menu     = mActivity.findViewById(R.id.rss_menu);
        final View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        about_html_text.setVisibility(View.INVISIBLE);
        setting_menu.setVisibility(View.INVISIBLE);
        rss_menu.setVisibility(View.INVISIBLE);
        pro_shortcut_menu.setVisibility(View.VISIBLE);
        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 1;
    }

    /**
     * Replaces this screen with SendFragment through MainActivity; onClick calls it only once
     * location access is enabled.
     */
    private void startFragment() {
        //Fragmentで画面を遷移させる。
        ((MainActivity) mActivity).doFragmentTransaction(new SendFragment());
    }

    /**
     * Called by onBackPressed when no panel is open, leaving this screen for InformationFragment.
     */
    private void infoFragment() {
        //Fragmentで画面を遷移させる。
        ((MainActivity) mActivity).initFragmentTransaction(new InformationFragment());
    }

    private void returnFragment() {
        //Fragmentで画面を遷移させる。
        ((MainActivity) mActivity).initFragmentTransaction(new ScanResultFragment());
    }

    private void settingstartFragment() {
        ((MainActivity) mActivity).doFragmentTransaction(new SettingTopFragment());
    }

    @Override
    public void onClick(View v) {
        // An id that matches no branch below does nothing.
        int id = v.getId();
        if (id == R.id.button_menu) {
            // Toggle: the first tap opens the settings panel, and the second returns to the web
            // text.
            if (flg_menu01 == 0) {
                show_menuview();
            } else {
                show_webview();
            }
        } else if (id == R.id.button_scan) {
            SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting_data.edit();
            editor.commit();
            location = new SimpleLocation(mActivity);
            // With location services off, the user is sent to the system settings and stays on
            // this screen; the switch to SendFragment happens only when location services are on.
            if (!location.hasLocationEnabled()) {
                // ask the user to enable location access
                SimpleLocation.openSettings(mActivity);
            } else if (location.hasLocationEnabled()) {
                // start SimpleLocation as usual
                startFragment();
            }
        } else if (id == R.id.button_info) {
            // With flg_menu03 at 0, a tap opens a panel; with it at 1 (news or shortcut panel
            // open), the tap closes back to the web text.
            if (flg_menu03 == 0) {
                if (AppIsPro.equals("true")) {
                    //パンフレット用ショートカット（PROの案件のみ）
                    show_shortcutview();
                } else {
                    //RSS情報
                    show_rssview();

                    Log.d("AboutScreenFragment","rss_check *不要か確認");
                    // Each opening of the news panel starts a new download, whose result replaces
                    // the list shown.
                    rss_check();
                }
            } else {
                show_webview();
            }
        } else if (id == R.id.rss_menu_header_img) {
            show_webview();
        } else if (id == R.id.setting_menu_header_img) {
            show_webview();
        } else if (id == R.id.setting_menu_setting) {
            show_webview();
            startSettingActivity();
        } else if (id == R.id.button_toolbar) {
            // Each tap flips the toolbar between its two positions.
            toolbar_animate();
        } else if (id == R.id.overlay_end_button) {
            // オーバーレイの終了ボタンを押したら
            Log.d("AboutScreenFragment", "Finish");
        } else if (id == R.id.setting_menu_setting_comment) {
            SharedPreferences setting_data3 = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor3 = setting_data3.edit();
            editor3.commit();
            // Opens the settings screen, SettingTopFragment, in place of this one.
            settingstartFragment();
        } else if (id == R.id.pro_shortcut_menu_header_img) {
            show_webview();
        }
    }

    private void rss_check() {
        downloadRSS();
    }

    /**
     * Runs the fetch on a new thread because Android does not allow network access on the UI
     * thread; only the final adapter swap is posted back with runOnUiThread.
     */
    private void downloadRSS() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String AppUUID;
                String CSVurl;
                boolean is_error;
                is_error = false;
                // SharedPreferencesを読み込み
                SharedPreferences setting_id = mActivity.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
                AppUUID = setting_id.getString("AppUUID", "");
                SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
                String data_sex = setting_data.getString("regist_sex", "");
                int data_year = setting_data.getInt("birth_year", 0);
                int data_month = setting_data.getInt("birth_month", 0);
                int data_day = setting_data.getInt("birth_day", 0);
                String text_year = String.valueOf(data_year);
                // Month and day are zero-padded to two digits while the year is not, so 1990, 3
                // and 7 give 19900307; unset fields default to 0 and give 0, 00 and 00.
                String text_month = String.format("%02d", data_month);
                String text_day = String.format("%02d", data_day);
                CSVurl = getString(R.string.RSS_URL)
                        + "?uuid=" + AppUUID
                        + "&gender=" + data_sex
                        + "&birthday=" + text_year + text_month + text_day             // YYYYMMDD
                        + init_func.GetAppIDParamText(mActivity, false)
                        + init_func.GetOSAndVerParamText(mActivity, false);
                if (flg_connect == 0) {
                    Log.d("DEBUG", "=====> rssinfo access start");
                    try {
                        // The flag is set inside the try, so the finally block, which resets it,
                        // covers every path from here on.
                        flg_connect = 1;
                        //接続
                        URL url = new URL(CSVurl);
                        try {
                            urlConRss = init_func.makeForceConnection(url, mActivity);
                            // The request is a POST with id=AppUUID in its body, on top of the
                            // same uuid in the query string; setDoOutput must be true before
                            // getOutputStream may be called.
                            urlConRss.setRequestMethod("POST");
                            urlConRss.setDoOutput(true);
                            PrintStream ps = new PrintStream(urlConRss.getOutputStream());
                            ps.print("id=" + AppUUID);
                            // Closing the print stream ends the body before getInputStream sends
                            // the request and reads the reply.
                            ps.close();
                            in = urlConRss.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(in));
                            // Reads until readLine returns null at the end of the stream, keeping
                            // each line without its line terminator.
                            for (; ; ) {
                                String temp = br.readLine();
                                if (temp != null) {
                                    buff_list.add(temp);
                                } else {
                                    break;
                                }
                            }
                        } catch (NoSuchAlgorithmException | KeyManagementException e) {
                            e.printStackTrace();
                            is_error = true;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        is_error = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        is_error = true;
                    } finally {
                        Log.d("DEBUG", "=====> rssinfo access end");
                        list = new ArrayList<ListItemRSS>();
                        if (!is_error) {
                            if (buff_list.size() > 0) {
                                //先頭がNGであること確認
                                String tmpdata0 = buff_list.get(0);
                                String[] itemdata0 = tmpdata0.split(",", 0);
                                if (itemdata0[0].equals("NG")) {
                                    is_error = true;
                                }
                            } else {
                                is_error = true;
                            }
                        }
                        if (!is_error) {
                            for (int i = 0; i < buff_list.size(); i++) {
                                String tmpdata = buff_list.get(i);
                                // Limit -1 keeps trailing empty fields, so a row ending in a blank
                                // field still counts to eight. With limit 0, a line such as
                                // a,b,c,d,e,f,g, would split into 7 fields and be skipped.
                                String[] itemdata = tmpdata.split(",", -1);
                                // A row takes eight comma-separated fields, blank ones included:
                                // 2 date, 3 shop URL, 4 shop name, 5 comment, 6 detail, 7 RSS id.
                                // A shorter line is skipped. The replace turns the literal
                                // four-character text \r\n sent by the server into a real newline.
                                if (itemdata.length < 8) {
                                    continue;
                                }
                                String convert_comment = itemdata[5].replace("\\r\\n", "\n");
                                String convert_detail = itemdata[6].replace("\\r\\n", "\n");
                                ListItemRSS item = new ListItemRSS();
                                // Fields 0 and 1 of a row are not read.
                                item.SetDate(itemdata[2]);
                                item.SetShopURL(itemdata[3]);
                                item.SetShopName(itemdata[4]);
                                item.SetShopComment(convert_comment);
                                item.SetShopDetail(convert_detail);
                                item.SetRSSID(itemdata[7]);
                                // New items start unread; the failure placeholder below is marked
                                // read.
                                item.SetReadFlg(false);
                                list.add(item);
                            }
                        } else {
                            // NG comment
                            ListItemRSS item = new ListItemRSS();
                            item.SetDate("");
                            item.SetShopURL("");
                            item.SetShopName(mActivity.getString(R.string.rss_reader_nodata));
                            item.SetShopComment("");
                            item.SetShopDetail("");
                            item.SetRSSID("");
                            item.SetReadFlg(true);
                            list.add(item);
                        }
                        buff_list.clear();
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Disconnecting after the stream is closed releases the connection whether
                        // or not the fetch succeeded.
                        if (urlConRss != null) urlConRss.disconnect();
                        flg_connect = 0;
                        // The adapter is built and set on the UI thread. findViewById returns null
                        // when the list view isn't in the current layout, and then no adapter is
                        // set.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ImageArrayAdapterRSS adapter = new ImageArrayAdapterRSS(mActivity, R.layout.list_view_rss_item, list);
                                ListView lv = (ListView) mActivity.findViewById(R.id.listview_rss);
                                if (lv != null) {
                                    lv.setAdapter(adapter);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private void webview_setting() {
        // The sync manager is created before CookieManager is used, which older Android releases
        // need for cookie syncing.
        CookieSyncManager.createInstance(mActivity.getApplicationContext());

        // クッキーを受け付けるように
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        // 期限切れクッキーは削除
        cm.removeExpiredCookie();

        mActivity.getIntent().getExtras().getString("SCAN");

        // The WebView is the about_html_text view that the show_ methods hide and show.
        webview = (WebView) mView.findViewById(R.id.about_html_text);

        //リンククリックによって、Googleブラウザを呼ばない（WebViewで開く）ための設定
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A second onPageStarted before the first page finishes finds pd set, so only one
                // dialog is shown.
                if (pd == null) {
                    pd = new ProgressDialog(mActivity);
                    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Not cancelable, so it stays until onPageFinished or onReceivedError
                    // dismisses it.
                    pd.setCancelable(false);
                    pd.setMessage("Loading...");
                    pd.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pd != null) {
                    pd.dismiss();
                    // Resetting to null lets the next page start create a fresh dialog.
                    pd = null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.stopLoading();
                // 特定ドメインの場合のみ、Appid付加
                String AppUUID;
                String domainbase = "";
                // The second dot-separated label of the host decides whether the id is appended: a
                // host a.b.c gives b. A URL without a host, or a host with a single label, leaves
                // domainbase empty, so nothing is appended.
                String host = Uri.parse(url).getHost();
                if (host != null) {
                    String[] domain_parts = host.split("\\.");
                    if (domain_parts.length > 1) {
                        domainbase = domain_parts[1];
                    }
                }
                SharedPreferences setting_id = mActivity.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
                AppUUID = setting_id.getString("AppUUID", "");
                if (domainbase.equals("portal-sample")) {
                    url = url + "?appid=" + AppUUID;
                }
                // Loading the link in this same WebView keeps navigation inside the app instead of
                // handing it to an external browser; true stops the WebView loading it a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A failed load also dismisses the dialog, so the non-cancelable spinner does not
                // stay on screen.
                if (pd != null) {
                    pd.dismiss();
                    pd = null;
                }
            }
        });

        //WebViewの設定
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setVerticalScrollbarOverlay(true);

        // Viewportを指定しないHTMLが画面外にはみ出し対策
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setSupportZoom(false);

        // A0みたいにデカイ横幅にWebViewが折り返しちゃうのを防ぐ
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // popup window無効化
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webview.getSettings().setSupportMultipleWindows(false);

        // キャッシュを使わないようにする
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setAppCacheEnabled(false);

        try {
            bundle = getArguments();
            // getArguments returns null when the fragment was created without arguments. getInt
            // then throws, the catch swallows the exception and bundle stays null, which selects
            // the top page below.
            scan_flag = bundle.getInt("ScanFLAG");
            viewflag = bundle.getString("ScanURL", "null");
        } catch (Exception e) {
            e.getStackTrace();
        }

        //HTMLデータの読み込み
        //ネットワーキング処理
        boolean NETCHECK = AppUtility.isNetWork(mActivity);
        if (NETCHECK) {
            if (bundle == null) {
                // The top page URL is the TOP_URL resource followed by the app id and OS/version
                // parameter texts.
                String use_url = getString(R.string.TOP_URL)
                        + init_func.GetAppIDParamText(mActivity, true)
                        + init_func.GetOSAndVerParamText(mActivity, false);
                webview.loadUrl(use_url);
            } else if (scan_flag == 1) {
                //スキャンの場合
                String use_url = bundle.getString("ScanURL");
                // Only http and https addresses from a scan are loaded; other schemes are ignored.
                if (isWebUrl(use_url)) {
                    webview.loadUrl(use_url);
                }
            }
        } else {
            //圏外画面
            webview.loadUrl("file:///android_asset/Offline.html");
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        // The scheme comparison ignores case, so HTTPS is accepted. A string without a scheme
        // gives a null scheme and fails both checks.
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Moves the toolbar down by the toolbar_content height on one tap and back to its resting
     * position on the next; a positive translationY is downward. With content 120 px tall, the
     * toolbar goes to 120 and then back to 0.
     */
    private void toolbar_animate() {
        final View toolbar = mActivity.findViewById(R.id.toolbar);
        final View content = mActivity.findViewById(R.id.toolbar_content);
        if (flg_toolbar == 0) {
            toolbar.animate().translationY(content.getHeight()).alpha(1);
            flg_toolbar = 1;
        } else {
            toolbar.animate().translationY(0).alpha(1);
            flg_toolbar = 0;
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press first closes an open news, shortcut or settings panel and stays on this
        // screen; only with no panel open does it leave for InformationFragment. It returns true
        // on every path.
        if(flg_menu03 == 1){
            show_webview();
        } else if (flg_menu01 == 1){
            show_webview();
        } else {
            infoFragment();
        }
        return true;
    }
}
