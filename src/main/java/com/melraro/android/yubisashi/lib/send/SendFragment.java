/*
 * Builds the send screen and keeps the chosen data set in sync with the device's position. On view
 * creation it registers a location broadcast receiver, refreshes the data-set CSV depending on a
 * stored timestamp, looks up the data set matching the rounded current position, and fills a
 * spinner from the local database. Then it picks which panel to show. The choice is held in the
 * static fields dataSetSelect and dataSetSelectName, which the buttons pass on to the fragments
 * they open. A set whose ".list" is not yet fetched is downloaded on a DownloaderThreadLC, and
 * callDownloadListData later reads that list to start one download per entry. The setup order in
 * onCreateView matters, because disp_check reads changeFLG as set by downloadDS and
 * location_spinner_setting, and it uses the spinner they build.
 */
package com.melraro.android.yubisashi.lib.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.melraro.android.yubisashi.lib.BackPressedListener;
import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.send.db.LocationData;
import com.melraro.android.yubisashi.lib.send.db.LocationDataSource;
import com.melraro.android.yubisashi.lib.send.library.init_func;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;

import im.delight.android.location.SimpleLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SendFragment extends Fragment implements SendFragmentListenerInterface, BackPressedListener {

    /**
     * Zero until the spinner's first selection callback, which fires when the adapter is attached
     * and is ignored; later selections trigger a lookup and download.
     */
    private int FirstFLG;
    private int Net_state;
    /**
     * Panel selector read by disp_check: 1 shows the selection panel, 2 shows the empty panel, and
     * 0 leaves the layout's default visibility.
     */
    private int changeFLG;
    private String NewSEND;
    private String AppIsPro;
    private String AppIsIn;
    private String AppIsTest;
    private Integer CheckSpan;
    private boolean is_list_data;
    private Integer RunMode;
    private Thread downloaderThread;
    private SimpleLocation location;
    private static final String TAG = "SendFragment";
    private LocationDataSource datasource;
    private LayoutInflater minflater;
    private FLG_CSV flg_csv;
    private Spinner spinner;
    private Activity mActivity;
    private View mView;
    private ArrayAdapter<String> adapter;

    /**
     * Static, so the selection outlives this instance and is shared by every SendFragment and any
     * code that reads these fields.
     */
    public static String onceName;
    public static String dataSetSelect;
    public static String dataSetSelectName;

    // Receives location updates and looks up the matching data set
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String latitude = intent.getStringExtra("message");
            String longitude = intent.getStringExtra("message2");
            Log.d("receiver", "LATITUDE: " + latitude);
            Log.d("receiver", "LONGITUDE: " + longitude);

            downloadDS(Double.parseDouble(intent.getStringExtra("message")), Double.parseDouble(intent.getStringExtra("message2")));

        }
    };

    private static final int MENU_INDEX = MainActivity.MENU_INDEX_SEND;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("SendFragment", "=====> STEP 1");
        Log.d("DEBUG", "=====> STEP 1");
        this.downloaderThread = null;
        mActivity = getActivity();
        minflater = inflater;
        Log.d("DEBUG", "=====> STEP 2");

        // Paired with the unregister call in onDestroyView, so each created view holds exactly one
        // registration.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));

        //プリファレンス処理
        SharedPreferences system_data = mActivity.getSharedPreferences("system_data", Context.MODE_PRIVATE);
        RunMode = system_data.getInt("RunMode", 0);
        Net_state = init_func.net_check(mActivity);
        AppIsPro  = getString(R.string.AppIsPro, "");
        AppIsIn   = getString(R.string.AppIsIn, "");
        AppIsTest = getString(R.string.AppIsTest, "");
        NewSEND   = getString(R.string.NewSEND);

        // The action bar height is stored for other screens, with 0 recorded when the bar is
        // hidden.
        if (mActivity.getActionBar().isShowing()) {
            int ActionbarHeight = mActivity.getActionBar().getHeight();
            AppPreferences.SetActionBarHeight(ActionbarHeight);
        } else {
            AppPreferences.SetActionBarHeight(0);
        }

        mView = inflater.inflate(R.layout.fragment_send, container, false);
        // Each button first pops the back stack down to and including its first entry, then
        // replaces the content frame without adding to the stack. Back therefore goes through
        // onBackPressed rather than to an older screen.
        mView.findViewById(R.id.default_location_button_mat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((MainActivity) mActivity).setLockmodeDrawer();
                Log.d("SendFragment", "onClicked");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Bundle mbundle = new Bundle();
                mbundle.putString("dataSetSelect", dataSetSelect);
                ImageTargetsFragment imageTargetsFragment = new ImageTargetsFragment();
                imageTargetsFragment.setArguments(mbundle);
                fragmentTransaction.replace(R.id.content_frame, imageTargetsFragment);
                fragmentTransaction.commit();
                // The new fragment also becomes the content frame's touch listener, so touches
                // reach it directly.
                View myview = mActivity.findViewById(R.id.content_frame);
                myview.setOnTouchListener(imageTargetsFragment);
            }
        });
        mView.findViewById(R.id.default_location_button_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Bundle mbundle = new Bundle();
                mbundle.putString("dataSetSelect", dataSetSelect);
                mbundle.putString("dataSetSelectMame", dataSetSelectName);
                ScanRirekiFragment rirekiFragment = new ScanRirekiFragment();
                rirekiFragment.setArguments(mbundle);
                fragmentTransaction.replace(R.id.content_frame, rirekiFragment);
                fragmentTransaction.commit();
            }
        });
        mView.findViewById(R.id.default_location_button_howtouse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(),
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                Bundle mbundle = new Bundle();
                String ScanUrl = getString(R.string.HOW_TO_USE_SCAN_URL);
                String lang = init_func.language_get(mActivity);
                // The help URL carries the device language plus the app id and OS/version query
                // parameters.
                ScanUrl = ScanUrl + "?lang=" + lang + init_func.GetAppIDParamText(mActivity, false)
                        + init_func.GetOSAndVerParamText(mActivity, false);
                mbundle.putString("ScanURL", ScanUrl);
                ScanResultFragment scanResultFragment = new ScanResultFragment();
                scanResultFragment.setArguments(mbundle);
                fragmentTransaction.replace(R.id.content_frame, scanResultFragment);
                fragmentTransaction.commit();
            }
        });

        // This order matters: first_ds_check may set changeFLG to 1 and choose a set,
        // location_spinner_setting may override it with 2, and disp_check acts on the final value.
        first_ds_check();
        location_spinner_setting();

        disp_check();

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mActivity is the activity captured in onCreateView, the same one used for registration.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set action bar menu items
        String[] item_list = {"dummy"};
        ((MainActivity) mActivity).setActionbarMenuItems(item_list);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set title
        String[] mMenuTitles = ((MainActivity) getActivity()).getMenuTitles();
        getActivity().setTitle(mMenuTitles[MENU_INDEX]);
    }

    /**
     * Create spinner
     */
    private void location_spinner_setting(){
        datasource = new LocationDataSource(mActivity);
        datasource.open();
        ArrayList<String> fileList;
        // With no network, getDsList_offline supplies the names; otherwise getDsList does.
        if (Net_state != 0) {
            fileList = datasource.getDsList();
        } else {
            fileList = datasource.getDsList_offline();
        }
        datasource.close();
        // An empty list leaves spinner null and sets changeFLG to 2, so disp_check never reads the
        // spinner in that case.
        if (fileList.size() != 0) {
            adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, fileList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner = (Spinner) mView.findViewById(R.id.select_location_spinner1);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    Spinner spinnertmp = (Spinner) parentView;
                    if (FirstFLG != 0) {
                        //変数スピナーの入れ替え
                        if (!"".equals(spinnertmp.getSelectedItem().toString())) {
                            dataSetSelectName = spinnertmp.getSelectedItem().toString();
                            datasource = new LocationDataSource(mActivity);
                            datasource.open();
                            dataSetSelect = datasource.searchDsName(dataSetSelectName);
                            datasource.close();
                            SendFragment.this.downloadDSname(dataSetSelect);
                        }
                    } else {
                        FirstFLG = 1;
                    }
                }

                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } else { //リストが空の場合
            view_none();
        }
    }

    private void view_select() {
        changeFLG = 1;
    }

    private void view_none() {
        changeFLG = 2;
    }

    private void disp_check() {
        Log.d(TAG, "start disp_check");
        Log.d(TAG, "changeFLG : " + changeFLG);
        if (changeFLG == 1) {
            View default_location = mView.findViewById(R.id.default_location);
            View select_location = mView.findViewById(R.id.select_location);
            View none_location = mView.findViewById(R.id.none_location);
            default_location.setVisibility(View.INVISIBLE);
            select_location.setVisibility(View.VISIBLE);
            none_location.setVisibility(View.INVISIBLE);
            // Runs when the position matched no data set: the spinner's current entry becomes the
            // selection and its list is fetched if needed.
            dataSetSelectName = (String) spinner.getSelectedItem();
            Log.d("VIEW SELECT:", "SPINNER is " + dataSetSelectName);
            datasource = new LocationDataSource(mActivity);
            datasource.open();
            dataSetSelect = datasource.searchDsName(dataSetSelectName);
            datasource.close();
            downloadDSname(dataSetSelect);
        } else if (changeFLG == 2) {
            View default_location = mView.findViewById(R.id.default_location);
            View select_location = mView.findViewById(R.id.select_location);
            View none_location = mView.findViewById(R.id.none_location);
            default_location.setVisibility(View.INVISIBLE);
            select_location.setVisibility(View.INVISIBLE);
            none_location.setVisibility(View.VISIBLE);
            Button scan_mat = (Button) mView.findViewById(R.id.default_location_button_mat);
            // With no data sets the scan button is disabled, so ImageTargetsFragment is never
            // opened with a null dataSetSelect.
            scan_mat.setEnabled(false);
        }

    }

    private void checkCSV() {

        Log.d("DEBUG:", "checkCSV *****start*****");
        String CSVFile   = getString(R.string.DATALIST_URL) + "?file=check" + init_func.GetAppIDParamText(mActivity, false) +
                         init_func.GetOSAndVerParamText(mActivity, false);
        ((MainActivity)mActivity).flg_csv = FLG_CSV.CHECK.GetInt();

        downloaderThread = new DownloaderThreadLC((MainActivity) mActivity, CSVFile, "dataset_list_check.csv");
        downloaderThread.start();
        Log.d("DEBUG:", "checkCSV downloaderThread : " + CSVFile);
        Log.d("DEBUG:", "checkCSV *****end*****");
    }
    private void updateCSV() {

        Log.d("DEBUG:", "updateCSV *****start*****");
        String CSVFile   = getString(R.string.DATALIST_URL) + "?file=location" + init_func.GetAppIDParamText(mActivity, false) +
                           init_func.GetOSAndVerParamText(mActivity, false);
        ((MainActivity)mActivity).flg_csv = FLG_CSV.UPDATE.GetInt();

        downloaderThread = new DownloaderThreadLC((MainActivity) mActivity, CSVFile, "dataset_list.csv");
        downloaderThread.start();
        Log.d("DEBUG:", "updateCSV downloaderThread : " + CSVFile);
        Log.d("DEBUG:", "updateCSV *****end*****");
    }
    /**
     * Clears the stored location rows first, so the full list downloaded by updateCSV starts from
     * an empty table.
     */
    private void resetDB() {
        datasource = new LocationDataSource(mActivity);
        datasource.open();
        datasource.clearLocationData();
        datasource.close();
        this.updateCSV();
    }

    private void downloadDS(double lat, double lon) {

        // BigDecimal.valueOf uses Double.toString, so 35.681 stays 35.681 rather than its long
        // binary expansion.
        BigDecimal latdec = BigDecimal.valueOf(lat);
        BigDecimal londec = BigDecimal.valueOf(lon);
        Locale locale = Locale.getDefault();
        LocationData dbDsSet;
        LocationData ld;
        String[] dsnamesplit;

        datasource = new LocationDataSource(mActivity);
        datasource.open();
        dbDsSet = datasource.getDsDataLoc(latdec, londec);
        ld = new LocationData();
        Log.e("DB SET LOC: ", latdec + " &&& " + londec + "&&" + ld.theDistance);

        Log.e(TAG, "dbDsSet : " + (dbDsSet == null));

        if (dbDsSet != null) {
            // Split on the "||" separator, so an empty column keeps its position. The split has
            // no id: 0 name, 1 text, 2 JP text (LocationData).
            dsnamesplit = String.valueOf(dbDsSet).split("\\|\\|");
            dataSetSelect = dsnamesplit[0];
            // Only a locale exactly equal to ja_JP takes the Japanese text; plain "ja" or any
            // other locale takes column 1.
            if (locale.equals(Locale.JAPAN)) {
                dataSetSelectName = dsnamesplit[2];
            } else {
                dataSetSelectName = dsnamesplit[1];
            }

            // Field 8 is the download status, and "0" means the set is already fetched. It is set
            // to "0" once the downloaded list is read, so a failed download is tried again.
            if (dsnamesplit[8].equals("0")) {
                Log.d("FIRST DATASET DOWNLOAD:", dataSetSelect + " ALREADY DOWNLOADED!!!");
            } else {
                String ZIPFile = getString(R.string.DATA_URL) + "?filename=" + dataSetSelect + ".list" + init_func.GetAppIDParamText(mActivity, false) + init_func.GetOSAndVerParamText(mActivity, false);
                ((MainActivity) mActivity).flg_list = 1;
                downloaderThread = new DownloaderThreadLC((MainActivity) mActivity, ZIPFile, dataSetSelect + ".list");
                downloaderThread.start();
                Log.d("LIST DOWNLOAD:", "DOWNLOADING " + dataSetSelect + ".list");
            }

        } else {
            Log.e(TAG, "dbDsSet is null");
            dataSetSelect = null;
            dataSetSelectName = null;
            // No set matched the position, so the selection panel is requested and the user picks
            // from the spinner.
            view_select();
        }
        if (dataSetSelect != null) {
            Log.e("DB SET FOUND! ", dataSetSelect);
            Log.e("DB SET PERIMETER ", dataSetSelectName);
            Log.d("DS SELECT:", dataSetSelect + " SELECTED");
        } else {
            Log.e("DB SET PERIMETER: ", "NONE");
        }
        datasource.close();
    }

    /**
     * Same download rule as downloadDS, but keyed by a known set id; dataSetSelectName is left as
     * the caller set it.
     */
    private void downloadDSname(String DSselected) {
        String[] dsnamesplit;

        dataSetSelect = DSselected;

        datasource = new LocationDataSource(mActivity);
        datasource.open();
        dsnamesplit = String.valueOf(datasource.getDsDataName(DSselected)).split("\\|\\|");

        if (dsnamesplit[8].equals("0")) {
            Log.d("DATASET DOWNLOAD:", dataSetSelect + " ALREADY EXISTS!!!");
        } else {
            String ZIPFile = getString(R.string.DATA_URL) + "?filename=" + dataSetSelect + ".list" + init_func.GetAppIDParamText(mActivity, false) + init_func.GetOSAndVerParamText(mActivity, false);
            ((MainActivity) mActivity).flg_list = 1;
            downloaderThread = new DownloaderThreadLC((MainActivity) mActivity, ZIPFile, dataSetSelect + ".list");
            downloaderThread.start();
            Log.d("DATASET DOWNLOAD:", "DOWNLOADING " + dataSetSelect + ".list");
        }
        datasource.close();
    }

    @Override
    public void callDownloadListData() {
        download_list_data();
    }

    private void download_list_data() {

        BufferedReader reader;

        this.is_list_data = false;
        try {
            String str;
            // The list file is a plain text file under app_send, named after the selected set,
            // with one file name per line.
            reader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/" + dataSetSelect + ".list"));

            str = reader.readLine();
            while (str != null) {
                // Only names whose canonical path lies under app_send are fetched. For example,
                // "../x" resolves beside the folder and is skipped. The trailing separator also
                // rejects a sibling folder such as "app_send2".
                if (isInSendFolder(str)) {
                    String DLLFile = getString(R.string.DATA_URL) + "?filename=" + str + init_func.GetAppIDParamText(mActivity, false) +
                                     init_func.GetOSAndVerParamText(mActivity, false);
                    Log.d("DEBUG", "DLLFile : " + DLLFile);
                    downloaderThread = new DownloaderThreadLC((MainActivity) mActivity, DLLFile, str);
                    // Threads are started and not joined, so the status below becomes "0" once
                    // every download is started, not once they finish.
                    downloaderThread.start();
                } else {
                    Log.w(TAG, "Skipping list entry outside data folder: " + str);
                }
                str = reader.readLine();
            }
            reader.close();
            datasource = new LocationDataSource(mActivity);
            datasource.open();
            // Reached only if the whole file was read; a missing file or read error leaves the
            // status unchanged, so the next visit downloads the list again.
            datasource.updateDsStatusName(dataSetSelect, "0");
            datasource.close();

        } catch (FileNotFoundException e) {
            System.out.println(e);
        }
        catch (IOException e) {
        }
        finally {
            Log.d("DATASET DOWNLOAD:", "DOWNLOADING COMPLETE : " + dataSetSelect);
            ((MainActivity) mActivity).doFragmentTransaction(new SendFragment());
        }
    }

    private static boolean isInSendFolder(String name) {
        File base = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(base, name).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void first_ds_check() {
        location = new SimpleLocation(mActivity);
        // if we can't access the location yet
        if (!location.hasLocationEnabled()) {
            // ask the user to enable location access
            SimpleLocation.openSettings(mActivity);
        }
        first_db_check();
    }

    @SuppressLint("SimpleDateFormat")
    private void first_db_check(){
        Log.d("DEBUG:" , "first_ds_check *****start*****");

        SharedPreferences setting_data = mActivity.getSharedPreferences("SettingData", Context.MODE_PRIVATE);
        long data_timestamp = setting_data.getLong("timestamp", 0);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Digits concatenated as yyyyMMddHHmmss, so a difference is not a count of seconds.
        long now = Long.parseLong(sdf.format(date));

        if(RunMode < 0) {
            CheckSpan = 7000000;
        } else {
            CheckSpan = 1000000;
        }

        Log.d("DEBUG:" , "data_timestamp : " + (data_timestamp == 0));
        Log.d("DEBUG:" , "isCheck : " + ((now - data_timestamp) > CheckSpan));

        // The first run stores the time and rebuilds the table from the full CSV. Any later run in
        // a later second stores the new time and downloads only the check CSV. An equal or earlier
        // clock skips both.
        if (data_timestamp == 0)
        {
            Log.d("DEBUG:" , "first_ds_check : resetDB");
            SharedPreferences.Editor editor = setting_data.edit();
            editor.putLong("timestamp", now);
            editor.commit();
            this.resetDB();
        } else if ((now - data_timestamp) > 0) {
            Log.d("DEBUG:" , "first_ds_check : checkCSV");
            SharedPreferences.Editor editor = setting_data.edit();
            editor.putLong("timestamp", now);
            editor.commit();
            this.checkCSV();
        }
        Log.d("DEBUG:" , "first_ds_check *****end*****");
        // The position lookup always runs, whether or not a CSV download was started.
        this.location_ds_check();
    }

    private void location_ds_check(){
        double lat;
        double lon;

        // Round the current position to three decimal places
        Log.e("FIRST RUN LAT: ", String.valueOf(Math.round(this.location.getLatitude() * 1000)/(double)1000));
        Log.e("FIRST RUN LON: ",String.valueOf(Math.round(this.location.getLongitude() * 1000)/(double)1000));
        // Rounds to three decimals: 139.76749 × 1000 = 139767.49, rounded to 139767, giving
        // 139.767. Math.round rounds halves up, so −0.0005 becomes 0.0.
        lat = Math.round(this.location.getLatitude() * 1000)/(double)1000;
        lon = Math.round(this.location.getLongitude() * 1000)/(double)1000;
        Log.d("FIRST RUN", String.valueOf(lat));
        Log.d("FIRST RUN", String.valueOf(lon));
        Log.d("DEBUG", "=====> STEP 1A");

        downloadDS(lat, lon);
    }

    private void backFragment() {
        ((MainActivity) mActivity).initFragmentTransaction(new AboutScreenFragment());
    }

    private void returnFragment() {
        ((MainActivity) mActivity).initFragmentTransaction(new ScanResultFragment());
    }

    /**
     * Always consumes the back press and shows AboutScreenFragment in place of this screen.
     */
    @Override
    public boolean onBackPressed() {
        backFragment();
        return true;
    }

    /**
     * Integer codes written to MainActivity.flg_csv before a CSV download starts; GetInt returns
     * the code.
     */
    enum FLG_CSV {
        NONE(0),
        CHECK(1),
        UPDATE(2);

        private final int id;
        FLG_CSV(int id) {
            this.id  = id;
        }

        public int GetInt() {
            return this.id;
        }
    }

}
