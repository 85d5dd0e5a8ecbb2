/*
 * Shows a scanned page in the inherited web view and lets the activity's shared toolbar switch
 * between that page and three overlay panels: a settings menu, an RSS menu and a Pro shortcut
 * menu. onActivityCreated reads build flags from string resources and copies the data set
 * arguments into static fields. It then picks the page to load from the network state and the
 * arguments, and wires touch listeners on views found in the activity. onTouch routes each tap by
 * view id, and the show_ methods set the visibility of the four areas together. They also set the
 * menu flags that decide whether a later tap opens or closes a panel, and back press replaces this
 * fragment with AboutScreenFragment.
 */
package com.melraro.android.yubisashi.lib.send;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.InformationFragment;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.WebViewFragment;
import com.melraro.android.yubisashi.lib.etc.AppUtility;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;

import java.util.List;

/**
 * Receives touches from views that belong to the host activity's layout, not to this fragment's
 * own view, and claims the back key through BackPressedListener.
 */
public class ScanResultFragment extends WebViewFragment implements View.OnTouchListener, BackPressedListener {

    @SuppressWarnings("unused")
    private WebView webview;
    private List<ListItem> list;                                                                    //リスト形式のオブジェクトを使う
    private static final int MENU_INDEX = MainActivity.MENU_INDEX_SEND;
    private ProgressDialog pd;
    private Activity mActivity;
    /**
     * Static, so the value from the most recently created instance is what any other class reads;
     * it is set to an empty string when the arguments lack the key or are absent.
     */
    public static String dataSetSelect;
    public static String dataSetSelectName;
    private String NewSEND;

    private String load_url;
    private Integer RunMode;
    private int flg_connect;
    private int flg_menu01;
    private int flg_menu02;
    private int flg_menu03;
    private int flg_toolbar;
    private int flg_list;
    private int flg_csv;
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

    private View mLinkShortcut01;
    private View mLinkShortcut02;
    private View mLinkShortcut03;
    private int Net_state;
    /**
     * Each holds a resource string that is compared with the literal "true"; any other value
     * behaves as the normal mode.
     */
    private String AppIsPro, AppIsIn, AppIsTest; //false:At normal mode, 'true'=:At Pro mode

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the later findViewById calls and casts to MainActivity go through the host
        // activity, where the toolbar and menu views live.
        mActivity = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty string is only a format argument for getString; the result is the raw resource
        // text checked later against "true".
        AppIsPro = getString(R.string.AppIsPro, "");
        AppIsIn = getString(R.string.AppIsIn, "");
        AppIsTest = getString(R.string.AppIsTest, "");
        NewSEND = getString(R.string.NewSEND);
        // All flags start at 0, so the first tap on the menu, info or toolbar button opens or
        // slides rather than closes.
        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 0;
        flg_toolbar = 0;            //ツールバー表示フラグ
        flg_connect = 0;
        // The bundle and getArguments() are the same object, so the later reads of bundle are only
        // reached after the null check.
        Bundle bundle = this.getArguments();   //自身に渡された情報を返す
        if (getArguments() !=null) {
            if (getArguments().containsKey("dataSetSelect")) {
                dataSetSelect = bundle.getString("dataSetSelect");
            } else {
                dataSetSelect = "";
            }
            if (getArguments().containsKey("dataSetSelectName")) {
                dataSetSelectName = bundle.getString("dataSetSelectName");
            }else{
                dataSetSelectName = "";
            }
        }else {
            dataSetSelect = "";
            dataSetSelectName = "";
        }
        // mContext and mWebView come from WebViewFragment; when offline the start page is loaded
        // whatever the arguments hold, and ScanURL is ignored.
        if (!AppUtility.isNetWork(mContext)) {
            mWebView.loadUrl(ServerUrl.getUrlOfflineStart());
        } else {
            // Without a ScanURL argument the activity moves on to InformationFragment, but the
            // rest of this method still runs and wires the listeners.
            if ((getArguments() != null) && (getArguments().containsKey("ScanURL"))) {
                String setUrl = bundle.getString("ScanURL");
                mWebView.loadUrl(setUrl);

            } else {
                ((MainActivity)getActivity()).doFragmentTransaction(new InformationFragment());
            }
        }

        // The cast requires the toolbar id to be a FrameLayout in the activity layout.
        FrameLayout toolbar = (FrameLayout) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);

        // Each id must exist in the activity's current layout, since a missing view makes the
        // following setOnTouchListener call throw.
        mLinkButtonF01 = (ImageView) mActivity.findViewById(R.id.button_scan);
        mLinkButtonF01.setOnTouchListener(this);

        mLinkButtonF02 = (ImageView) mActivity.findViewById(R.id.button_menu);
        mLinkButtonF02.setOnTouchListener(this);

        mLinkButtonF03 = (ImageView) mActivity.findViewById(R.id.button_info);
        mLinkButtonF03.setOnTouchListener(this);

        mLinkButtonF08 = mActivity.findViewById(R.id.setting_menu_setting);
        mLinkButtonF08.setOnTouchListener(this);

        mLinkButtonF12 = (ImageView) mActivity.findViewById(R.id.setting_menu_header_img);
        mLinkButtonF12.setOnTouchListener(this);

        mLinkButtonF13 = (ImageView) mActivity.findViewById(R.id.rss_menu_header_img);
        mLinkButtonF13.setOnTouchListener(this);

        mLinkButtonF14 = (ImageView) mActivity.findViewById(R.id.button_toolbar);
        mLinkButtonF14.setOnTouchListener(this);

        mLinkButtonF15 = (ImageView) mActivity.findViewById(R.id.pro_shortcut_menu_header_img);
        mLinkButtonF15.setOnTouchListener(this);

        mLinkShortcut01 = mActivity.findViewById(R.id.pro_shortcut_menu_01);
        mLinkShortcut01.setOnTouchListener(this);
        mLinkShortcut02 = mActivity.findViewById(R.id.pro_shortcut_menu_02);
        mLinkShortcut02.setOnTouchListener(this);
        mLinkShortcut03 = mActivity.findViewById(R.id.pro_shortcut_menu_03);
        mLinkShortcut03.setOnTouchListener(this);
        if(AppIsPro.equals("true")){
            // In Pro mode the setting entry takes no space in the menu.
            mLinkButtonF08.setVisibility(View.GONE);
        }

        // The overlay end button is only shown and wired in this mode; otherwise mLinkButtonF16
        // stays null.
        if(AppIsIn.equals("true")){
            mLinkButtonF16 = (ImageView) mActivity.findViewById(R.id.overlay_end_button);
            mLinkButtonF16.setVisibility(View.VISIBLE);
            mLinkButtonF16.setOnTouchListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A single placeholder item is passed so the activity builds its option menu for this
        // screen.
        String[] item_list = {"dummy"};
        //オプションメニュー作成
        ((MainActivity) getActivity()).setActionbarMenuItems(item_list);
        String[] mMenuTitles = ((MainActivity) getActivity()).getMenuTitles();
        // Uses the send entry of the activity's menu titles, so the array must have more than
        // MENU_INDEX entries.
        getActivity().setTitle(mMenuTitles[MENU_INDEX]);
    }

    /**
     * Closes every panel and resets all three menu flags to 0, so the next tap on the menu or info
     * button opens its panel again.
     */
    private void show_webview() {
        //webview 全体
        View web_content = mActivity.findViewById(R.id.webView);
        View setting_menu = mActivity.findViewById(R.id.setting_menu);
        View rss_menu = mActivity.findViewById(R.id.rss_menu);
        View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        web_content.setVisibility(View.VISIBLE);
        setting_menu.setVisibility(View.INVISIBLE);
        rss_menu.setVisibility(View.INVISIBLE);
        pro_shortcut_menu.setVisibility(View.INVISIBLE);

        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 0;
    }

    /**
     * Setting flg_menu01 to 1 makes the next tap on the menu button close this panel; flg_menu03
     * is cleared so the info button opens its panel straight from here.
     */
    private void show_menuview() {
        //Setting全体
        View web_content = mActivity.findViewById(R.id.webView);
        View setting_menu = mActivity.findViewById(R.id.setting_menu);
        View rss_menu = mActivity.findViewById(R.id.rss_menu);
        View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        web_content.setVisibility(View.INVISIBLE);
        setting_menu.setVisibility(View.VISIBLE);
        rss_menu.setVisibility(View.INVISIBLE);
        pro_shortcut_menu.setVisibility(View.INVISIBLE);

        flg_menu01 = 1;
        flg_menu02 = 0;
        flg_menu03 = 0;
    }

    /**
     * flg_menu03 becomes 1, so the next tap on the info button returns to the web view.
     */
    private void show_rssview() {
        //RSS全体
        View web_content = mActivity.findViewById(R.id.webView);
        View setting_menu = mActivity.findViewById(R.id.setting_menu);
        View rss_menu = mActivity.findViewById(R.id.rss_menu);
        View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        web_content.setVisibility(View.INVISIBLE);
        setting_menu.setVisibility(View.INVISIBLE);
        rss_menu.setVisibility(View.VISIBLE);
        pro_shortcut_menu.setVisibility(View.INVISIBLE);

        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 1;
    }

    /**
     * Shares flg_menu03 with the RSS panel because the info button opens only one of the two,
     * chosen by AppIsPro.
     */
    private void show_shortcutview() {
        View web_content = mActivity.findViewById(R.id.webView);
        View setting_menu = mActivity.findViewById(R.id.setting_menu);
        View rss_menu = mActivity.findViewById(R.id.rss_menu);
        View pro_shortcut_menu = mActivity.findViewById(R.id.pro_shortcut_menu);
        web_content.setVisibility(View.INVISIBLE);
        setting_menu.setVisibility(View.INVISIBLE);
        rss_menu.setVisibility(View.INVISIBLE);
        pro_shortcut_menu.setVisibility(View.VISIBLE);

        flg_menu01 = 0;
        flg_menu02 = 0;
        flg_menu03 = 1;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example in normal mode: tap info with flg_menu03 at 0 and show_rssview sets it to 1; tap
        // info again and show_webview resets it to 0.
        int id = v.getId();
        if (id == R.id.button_menu) {//Setting画面表示
            // flg_menu01 is only 1 while the settings panel is open, so this branch toggles that
            // panel.
            if (flg_menu01 == 0) {
                show_menuview();
            } else {//要チェック
                show_webview();
            }
        } else if (id == R.id.button_scan) {
            //send画面表示処理
            ((MainActivity)mActivity).doFragmentTransaction(new SendFragment());
        } else if (id == R.id.button_info) {
            if (flg_menu03 == 0) {
                if(AppIsPro.equals("true")){//Proバージョン時ショートカット表示
                    show_shortcutview();
                }else{//Proバージョンでない時
                    //RSS画面表示
                    show_rssview();
                    Log.d("AboutScreenFragment", "rss_check *不要か確認");/*要チェック */

                }
            } else {
                show_webview();
            }
        } else if (id == R.id.rss_menu_header_img) {  //menu閉じる
            show_webview();
        } else if (id == R.id.setting_menu_header_img) {  //menu閉じる
            show_webview();
        } else if (id == R.id.setting_menu_setting) {  //Setting
            // Panels are closed before navigating, so the flags are back at 0 if this fragment's
            // views are shown again.
            show_webview();
            startSettingActivity();
        } else if (id == R.id.button_toolbar) {  //toolbar_animate
            toolbar_animate();
        } else if (id == R.id.overlay_end_button) {  //End_Act
            Log.d("AboutScreenFragment", "Finish");/*要チェック */
        } else if (id == R.id.pro_shortcut_menu_header_img) {  //shortcut menu閉じる
            show_webview();
        } else if (id == R.id.pro_shortcut_menu_01) {  //menu01表示
            // Shortcut pages load into the same web view; their URLs come from string resources
            // and the panel holding them is only opened in Pro mode.
            show_webview();
            String smenu01_url = getString(R.string.SHORTCUT_URL01);
            mWebView.loadUrl(smenu01_url);
        } else if (id == R.id.pro_shortcut_menu_02) {  //menu02表示
            show_webview();
            String smenu02_url = getString(R.string.SHORTCUT_URL02);
            mWebView.loadUrl(smenu02_url);
        } else if (id == R.id.pro_shortcut_menu_03) {  //menu03表示
            show_webview();
            String smenu03_url = getString(R.string.SHORTCUT_URL03);
            mWebView.loadUrl(smenu03_url);
        }

        // event.getAction() is never read, so every touch event delivered to a view runs its
        // branch; returning false leaves the event unconsumed.
        return false;
    }

    private void startSettingActivity() {
        Log.d("DEBUG", "=====> Setting start");
        ((MainActivity)mActivity).doFragmentTransaction(new SettingTopFragment());
    }

    /**
     * Toggles the toolbar between two positions with flg_toolbar: at 0 it slides down by the
     * content's height, for example 120 pixels, and at 1 it slides back to 0; alpha stays at 1 in
     * both cases.
     */
    private void toolbar_animate(){
        View toolbar = mActivity.findViewById(R.id.toolbar);
        View content = mActivity.findViewById(R.id.toolbar_content);

        if (flg_toolbar == 0){
            toolbar.animate().translationY(content.getHeight()).alpha(1.0f);
            flg_toolbar = 1;
        }
        else{
            toolbar.animate().translationY(0).alpha(1.0f);
            flg_toolbar = 0;
        }
    }

    /**
     * Return to the about screen fragment.
     */
    private void backFragment() {
        ((MainActivity)mActivity).initFragmentTransaction(new AboutScreenFragment());
    }

    /**
     * Always returns true after switching to AboutScreenFragment, so the back key never falls
     * through to the activity's default handling while this fragment is registered.
     */
    @Override
    public boolean onBackPressed() {
        ////////////////////前フラグメントに戻る
            backFragment();
            return true;
    }
}
