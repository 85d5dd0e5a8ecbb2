/*
 * Hosts a content frame and a navigation drawer: a drawer tap runs selectItem, which builds the
 * matching fragment, marks and titles the drawer row, closes the drawer and swaps the fragment
 * into the frame through the back stack. Action bar taps and the back key are passed to whichever
 * fragment sits in the content frame, according to the listener interfaces it implements. A local
 * broadcast carrying a latitude and longitude starts the send chain: the nearest dataset is looked
 * up in a location database, its .list file is downloaded on a worker thread, and each name in
 * that list is then downloaded. Download threads report back through activityHandler, which drives
 * a progress dialog and, on completion, reads the list file or merges a downloaded CSV into the
 * location database. The flags flg_list and flg_csv decide which of those follow-ups runs.
 */
package com.melraro.android.yubisashi.lib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melraro.android.yubisashi.lib.bookshelf.BookshelfFragment;
import com.melraro.android.yubisashi.lib.camera.CameraPreviewFragment;
import com.melraro.android.yubisashi.lib.charging.IInAppBillingServiceConnect;
import com.melraro.android.yubisashi.lib.database.ContentBook;
import com.melraro.android.yubisashi.lib.database.YubiDbContentManager;
import com.melraro.android.yubisashi.lib.database.YubiDbManager;
import com.melraro.android.yubisashi.lib.database.YubiDbOpenHelper;
import com.melraro.android.yubisashi.lib.etc.AppUtility;
import com.melraro.android.yubisashi.lib.map.MapFragmentYubi;
import com.melraro.android.yubisashi.lib.memo.NotesListFragment;
import com.melraro.android.yubisashi.lib.network.TrackingUtil;
import com.melraro.android.yubisashi.lib.send.ActivitySplashScreen;
import com.melraro.android.yubisashi.lib.send.DownloaderThread;
import com.melraro.android.yubisashi.lib.send.SendFragment;
import com.melraro.android.yubisashi.lib.send.SendFragmentListenerInterface;
import com.melraro.android.yubisashi.lib.send.db.LocationData;
import com.melraro.android.yubisashi.lib.send.db.LocationDataSource;
import com.melraro.android.yubisashi.lib.send.library.init_func;
import com.melraro.android.yubisashi.lib.settings.AppConst;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.SettingManager;
import com.melraro.android.yubisashi.lib.settings.YubiApplication;
import com.melraro.android.yubisashi.lib.userInterface.IMainActivity;
import com.melraro.android.yubisashi.lib.userInterface.actionMenu.actionMenuFavoritesListenerInterface;
import com.melraro.android.yubisashi.lib.userInterface.actionMenu.actionMenuIndexListListenerInterface;
import com.melraro.android.yubisashi.lib.userInterface.actionMenu.actionMenuPageListListenerInterface;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.ContentsViewFragment;
import com.melraro.android.yubisashi.lib.userInterface.contentsViewer.IndexSearchFragment;
import com.melraro.android.yubisashi.lib.userInterface.initiraize.StartActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the main activity.
 */
public class MainActivity extends Activity implements IMainActivity {
	

    /**
     * Drawer positions. Each value is also the index into mMenuTitles, which comes from the
     * planets_array string resource, and into mMainMenuIcon, so the resource array, the icon array
     * and these constants must stay in the same order. selectItem switches on these values.
     */
    public static final int MENU_INDEX_DUMMY_1 = 0;
    public static final int MENU_INDEX_YUBISASHI = 1;
    public static final int MENU_INDEX_BOOKSHELF = 2;
    public static final int MENU_INDEX_INDEXSEARCH = 3;
    public static final int MENU_INDEX_CHANNEL = 4;
    public static final int MENU_INDEX_EMERGENCY = 5;
    public static final int MENU_INDEX_MAP = 6;
    public static final int MENU_INDEX_CAMERA = 7;
    public static final int MENU_INDEX_SEND = 8;
    public static final int MENU_INDEX_MEMO = 9;
    public static final int MENU_INDEX_INFORMATION = 10;
    public static final int MENU_INDEX_SETTING = 11;

    
    
    /**
     * Request code for StartActivity. onActivityResult shows the yubisashi fragment for any result
     * carrying this code, whatever its result code.
     */
    private static final int START_ID = 1;
    
    private boolean mHelpFlg = false ;

    /**
     * Passes the tapped row position straight to selectItem, so a row's position is used as its
     * MENU_INDEX value.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Kept so the anonymous Handler and BroadcastReceiver below can reach the activity, since
     * their own this refers to the inner object.
     */
    private MainActivity thisActivity;
    
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private FrameLayout mDrawerListLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private CharSequence mTitle;
    private String[] mMenuTitles;
    
    /*
     * ナビゲーションメニューに表示する内容のアレイ保持
     */
    
    private MainMenuListArrayAdapter mMainMenuListArrayAdapter ;
    /**
     * One entry per drawer row. onCreate builds it by pairing each title with the icon at the same
     * index, so row 0 is given icon value 0.
     */
    private List<MainMenuListArrayItem> mMainMenuListItems;
    
    /*
     * ナビゲーションメニューに表示する内容のアレイ保持 使用するアイコン設定
     */
    private int[] mMainMenuIcon = {
   		 0,
   		 R.drawable.yubisashi,
   		 R.drawable.bookshelf,
   		 R.drawable.indexsearch,
   		 R.drawable.channel,
   		 R.drawable.emergency,
   		 R.drawable.map,
   		 R.drawable.camera,
   		 R.drawable.send,
   		 R.drawable.memo,
   		 R.drawable.information,
   		 R.drawable.appsetting,
   	};
        
    
    /**
     * True while the drawer is open. onOptionsItemSelected ignores action items while it is set,
     * and the drawer toggle callbacks keep it in step.
     */
    private boolean mMenuDisplay = false ;
    /**
     * The menu inflated in onCreateOptionsMenu. It is null until then, and setActionbarMenuItems
     * does nothing while it is null.
     */
    private Menu actionBarMenuList ;
    
    /**
     * Resource entry names of the action items to show in each starting state; onCreateOptionsMenu
     * passes one of these sets to setActionbarMenuItems. Names that match no menu item are
     * skipped, so a set holding only "dummy" leaves every item hidden.
     */
    private String[] item_list_store ={"menu_bookshelf_off", "serch_off"};
    private String[] item_list_book ={"menu_store_off", "menu_bookshelf_edit_off"};
    private String[] item_list_mypage ={"dummy"};
    private String[] item_list_notification ={"dummy"};
    
    /**
     * Non-null only when the activity is being recreated from saved state; onCreateOptionsMenu
     * uses it to pick the recreated-state item set.
     */
    private Bundle saved_instance_state ;
    /**
     * Page number shared with fragments through setContentSelectPage and getContentSelectPage;
     * showYubisashiFragment resets it to 0.
     */
    private int mPage = 0 ;  
    /**
     * Filled from string resources at the end of onCreate.
     */
    private String AppIsPro ;
    private String AppIsIn ;
    private String AppIsTest ;

    
	//send用 START
    
    private String NewSEND ;
    /**
     * Each download started in this class replaces the reference held here, so
     * MESSAGE_DOWNLOAD_CANCELED interrupts the thread started last, not earlier ones that may
     * still be running.
     */
    private Thread downloaderThread;
    private Thread downloaderThread2;
    // Message types sent from the DownloaderThread Handler
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    /**
     * Values of Message.what posted to activityHandler; each case in handleMessage handles one of
     * these.
     */
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;

    /**
     * The progress dialog currently on screen. dismissCurrentProgressDialog closes it and sets it
     * to null before the handler builds a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Static, so the chosen dataset outlives this activity instance. downloadDSloc sets
     * dataSetSelect from the location database, and onResume can also set it from an intent extra
     * before opening SendFragment.
     */
    public static String isDSLoaded;
	public static String dataSetSelect = null;
	public static String dataSetSelectName = null;
	/**
	 * flg_list equal to 1 means the next MESSAGE_DOWNLOAD_COMPLETE treats the finished file as a
	 * .list file; download_list_data clears it. flg_csv above 0 makes that message run updateDB,
	 * where 1 selects dataset_list_check.csv in compare-only mode and 2 selects dataset_list.csv
	 * in merge mode.
	 */
	public int flg_list = 0;
	public int flg_csv = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        //***** Creates a BroadcastReceiver to get the Lat/Long when MapActivity is paused *****
        thisActivity = this;
        // Registers mMessageReceiver for the local action that carries a position; onDestroy
        // unregisters the same receiver, so the two must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        ((YubiApplication) getApplication()).setStarted(true);
        
        // Keeps the soft keyboard hidden when the window gains focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_main);
        // Must be read before checkIndexExist runs further down, because that method looks the
        // book up by this id. It is -1 when the intent carries no id.
        mContentBookId = getIntent().getIntExtra ("contentBookId" , -1) ;

        
        // ナビゲーションメニュー設定
        saved_instance_state = savedInstanceState ;

        mTitle = getTitle();
        // Titles come from a string array resource and are paired with mMainMenuIcon by index
        // below.
        mMenuTitles = getResources().getStringArray(R.array.planets_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerListLayout = (FrameLayout) findViewById(R.id.left_drawer_layout);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        
        mMainMenuListItems = new ArrayList<MainMenuListArrayItem>();
        
        mMainMenuListItems.clear();
        // The icon array has 12 entries, so a title array longer than that makes this loop throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mMenuTitles.length; i++) {
            mMainMenuListItems.add((new MainMenuListArrayItem(mMainMenuIcon[i] ,mMenuTitles[i])));
        }
            mMainMenuListArrayAdapter =new MainMenuListArrayAdapter(this, R.layout.navi_menu_list_item, mMainMenuListItems ,R.layout.navi_menu_list_item_top,R.layout.navi_menu_list_item_dummy );
        mDrawerList.setAdapter(mMainMenuListArrayAdapter);
        
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Ties the action bar home icon to the drawer. Opening the drawer hides the soft keyboard
        // and closing it restores mTitle; both callbacks update mMenuDisplay.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
                R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
            	
            	InputMethodManager imm = 
            			(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            			imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
            			Log.v("info", "メニューが表示されました。");
            			mMenuDisplay = true ;
           }
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                Log.v("info", "メニューが閉じられました。");
        		mMenuDisplay = false ;
        		
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        TrackingUtil.Initialize(this);
        
        // Computed once and cached for selectItem, which opens IndexSearchFragment only when this
        // is true.
        indexExistFlag = checkIndexExist();

        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file, so values written by
        // another process are picked up.
        SharedPreferences sp = getSharedPreferences("LimitedSettings", MODE_MULTI_PROCESS);
    	SharedPreferences.Editor editor = sp.edit();
    	// conf holds an ordinal of AppConst.showInfoFirstConfig; 0 is used when nothing has been
    	// stored.
    	int conf = sp.getInt("showInfoFirstConfig", 0);
    	boolean didShowInfoOnetime = sp.getBoolean("didShowInfoOnetime", false);
    	
    	//Here's where we decide which view to display
    	if(!(conf==AppConst.showInfoFirstConfig.showInfoAlways.ordinal() || (conf == AppConst.showInfoFirstConfig.showInfoOnetime.ordinal() && !didShowInfoOnetime ))  || !AppUtility.isNetWork(this)){
    		// Reached when the setting is neither showInfoAlways nor a not-yet-shown
    		// showInfoOnetime, or when there is no network; the stored flag is left untouched.
    		selectItem(MENU_INDEX_INFORMATION);
    	}else{    		
    		// Reached with a network and either showInfoAlways or a showInfoOnetime not shown yet.
    		// The flag is written so that from the next launch a showInfoOnetime setting takes the
    		// first branch; the screen opened is the same in both branches.
    		didShowInfoOnetime = true;
    		editor.putBoolean("didShowInfoOnetime", didShowInfoOnetime);
			editor.commit();
			selectItem(MENU_INDEX_INFORMATION);
    	}
		// Refreshes download_flg for every bookshelf book. onResume calls it again, so books whose
		// handling app was installed or removed in the meantime are updated.
		setBookDownloadFlag();
		
		checkNotesTable();
		
        init_func.language_set(this);
        
        AppIsPro = getString(R.string.AppIsPro , "");
        AppIsIn = getString(R.string.AppIsIn , "");
        AppIsTest = getString(R.string.AppIsTest , "");
        NewSEND = getString( R.string.NewSEND );
        
        // Set so the first MESSAGE_DOWNLOAD_COMPLETE handled here is treated as a .list download.
        flg_list = 1;
    
		
    }
    
    
    
    /**
     * Locks the drawer closed so it cannot be swiped open until setunLockmodeDrawer or another
     * unlock call.
     */
    public void setLockmodeDrawer(){
		
    	mDrawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

    public void setunLockmodeDrawer(){
		
    	mDrawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED);

	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    /**
     * Opens StartActivity for a result; onActivityResult then shows the yubisashi fragment.
     */
    private void viewFirstView(){
		Intent intent = new Intent(this, StartActivity.class);
		startActivityForResult(intent, START_ID);
	}
  /**
   * Resets the selected page to 0, passes the current book id as content_book_id and pushes
   * ContentsViewFragment onto the back stack.
   */
  private void showYubisashiFragment(){
  	// yubisashi へ
  	setContentSelectPage(0);
 	Fragment fragment = new ContentsViewFragment();
 	Bundle bundle = new Bundle();
 	bundle.putInt("content_book_id", mContentBookId);
 	fragment.setArguments(bundle);
  	doFragmentTransaction(fragment);
  }
    
    /** Swaps fragments in the main content view */
    public void selectItem(int position) {
        // Create a new fragment based on position
        Fragment fragment = null;
        // Clears the held WebView so onKeyDown stops sending back keys to a page from the previous
        // screen.
        mWebView = null;
        switch (position) {
        
          // This case runs prepareFragmentTransaction itself and returns early, because the
          // fragment is shown either now or only after StartActivity returns.
          case MENU_INDEX_YUBISASHI:
            // yubisashi へ
        	prepareFragmentTransaction(position);
          	if (SettingManager.GetYubiApplication().isShowFastView()){
        		viewFirstView();
        	}else{
        		showYubisashiFragment();
        	}
            return;
          case MENU_INDEX_BOOKSHELF:
          	// bookshelf へ
              fragment = new BookshelfFragment();
              break;
          case MENU_INDEX_CHANNEL:
          	// yubichannel へ
          	fragment = new YubiChannelFragment();
              break;
          case MENU_INDEX_INDEXSEARCH:
              // indexsearch へ フラグ参照にして非表示の表示判断 
        	  if(indexExistFlag){
	          	fragment = new IndexSearchFragment();
	            Bundle bundleIndexSerach = new Bundle();
	            bundleIndexSerach.putInt("content_book_id", mContentBookId);
	            fragment.setArguments(bundleIndexSerach);
        	  }else{
        		showNoIndexDialog(this);
        		fragment = new BookshelfFragment();
        	  }
              break;
          case MENU_INDEX_EMERGENCY:
          	// emergency へ
              fragment = new EmergencyFragment();
              break;
          case MENU_INDEX_MAP:
        	// ネットワーク接続をチェックして、オフラインの時にはメッセージを表示して本棚へ
        	if (!AppUtility.isNetWork(this)) {
      			AppUtility.showDialogOffline(this);
      			fragment = new BookshelfFragment();
          	} else {
          		// map へ
          		fragment = new MapFragmentYubi();
          	}  
            break;
          case MENU_INDEX_CAMERA:
        	// camera へ
	          int camera_count = Camera.getNumberOfCameras();
	          if (camera_count > 0) {
	              fragment = new CameraPreviewFragment();
	      		  Bundle bundle = new Bundle();
	      		  bundle.putInt("camera_id", 0);
	      		  fragment.setArguments(bundle);
	          } else {
	              fragment = new BookshelfFragment();
	          }
	          break;
          case MENU_INDEX_SEND:
        	// send へ: the splash screen goes on to the setting screen the first time, then to About
          	fragment = new ActivitySplashScreen();
          	// Unlocks the drawer when the send screen is chosen.
          	setunLockmodeDrawer();
              break;
          case MENU_INDEX_MEMO:
              // memo へ
              fragment = new NotesListFragment();
              break;
          case MENU_INDEX_INFORMATION:
          	fragment = new InformationFragment();
          	break;
          case MENU_INDEX_SETTING:
              // do settings menu
              fragment = new SettingsFragment();
              break;
          // The dummy row and any unknown position both open the bookshelf.
          case MENU_INDEX_DUMMY_1:
              fragment = new BookshelfFragment();
              break;
          default:
              fragment = new BookshelfFragment();
              break;
        }

    	// Marks the row, sets the title and closes the drawer before the swap. The title is read
    	// from mMenuTitles[position], so position must be a valid index into that array, even for
    	// positions the default case covers.
    	prepareFragmentTransaction(position);
    	doFragmentTransaction(fragment);
    }
    
    
    /**
     * Book id from the launching intent, -1 when absent; it is the book used by checkIndexExist,
     * the yubisashi screen and the index search.
     */
    private Integer mContentBookId;
    boolean indexExistFlag;
 
    
    @Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's indicator with the drawer state after the activity state has been
		// restored.
		mDrawerToggle.syncState(); // navigation menu toggle
		
	}
    
    
    

	@Override
    protected void onPause() {
        super.onPause();
        // CookieSyncManager is only used below Lollipop; onResume creates its instance under the
        // same check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	        CookieSyncManager.getInstance().stopSync();
        }
    }

    

	@Override
	protected void onResume() {
        super.onResume();
        // Runs on every resume so the download flags follow apps installed or removed while the
        // activity was away.
        setBookDownloadFlag();

    	// A bundle left in the application object by another screen is used once: it is cleared
    	// before setBook so a later resume does not open the bookshelf again.
    	Bundle bookBundle = ((YubiApplication) getApplication()).getBookBundle();
        Log.v("MainActivity", "onResume: " + bookBundle);
        if (bookBundle != null) {
        	((YubiApplication) getApplication()).setBookBundle(null);
        	setBook(bookBundle);
        }
        
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        // Cookies are accepted on every resume, for WebViews shown in fragments.
        cookieManager.setAcceptCookie(true);
        
//-------------------- send用  START --------------------      
        Bundle extras = getIntent().getExtras();
        // The extra is removed after reading so a later resume with the same intent does not open
        // SendFragment again.
        if (extras != null && extras.getString("dataSetSelect") != null) {
	      	dataSetSelect = extras.getString("dataSetSelect");
	      	getIntent().removeExtra("dataSetSelect");
	        doFragmentTransaction( new SendFragment() );
        }
//-------------------- send用  END --------------------    
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Any result for START_ID, including a cancel, leads to the yubisashi fragment.
	    if (requestCode == START_ID ){	    	
	    	showYubisashiFragment();
	    }else if (requestCode == 1001){
	    	Log.d("debug" , "requestCode is 1001");
	    	
            // Billing result for request code 1001; RESPONSE_CODE defaults to 0 when it is
            // missing.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchase_data = data.getStringExtra("INAPP_PURCHASE_DATA");
            
            if (responseCode ==  IInAppBillingServiceConnect.BILLING_RESPONSE_RESULT_OK){
            	Log.d("debug" , "BILLING_RESPONSE_RESULT_OK");
            	// 正常処理 
            	if(purchase_data != null){

            		//購入情報からJsonデータを生成
            		try {
            			// The purchase JSON is parsed only to log its fields. getString throws
            			// JSONException for a missing key, which is caught and printed, so the
            			// steps after the try still run.
            			JSONObject object = new JSONObject(purchase_data);
            			
            			Log.v("result", "--BUY-----------------------------------");
            			Log.v("result", "orderId = " + object.getString("orderId"));
            			Log.v("result", "packageName = " + object.getString("packageName"));
            			Log.v("result", "productId = " + object.getString("productId"));
            			Log.v("result", "purchaseTime = " + object.getString("purchaseTime"));
            			Log.v("result", "purchaseState = " + object.getString("purchaseState"));
            			Log.v("result", "developerPayload = " + object.getString("developerPayload"));
            			Log.v("result", "----------------------------------------");
            			
            		} catch (JSONException e) {
            			e.printStackTrace();
            		}
            	}
            			
            			// アクションバーを表示する
        				ActionBar actionBar = getActionBar();
        				actionBar.show();
        				
        				// ダウンロード中のメニュー表示に置き換える
        				String[] item_list = {"menu_bookshelf_edit_off"};
        				
        				// Shows only the bookshelf edit item while the downloaded book is shown.
        				setActionbarMenuItems(item_list);

                         
							// The object id comes from the intent that started this activity, not
							// from the billing result data.
							String mS3ObjetId = getIntent().getStringExtra(
								"mS3ObjetId");

	    					
	    					//⑧Shopからダウロード成功の場合Bookshelf へ返す
	    					Fragment fragment = new BookshelfFragment();
	    					Bundle bundle = new Bundle();
	    					bundle.putString("mS3ObjetId", mS3ObjetId);
	    					// set id để Bookshelf update UI
	
	    					fragment.setArguments(bundle);
	    					FragmentManager fragmentManager = getFragmentManager();
	    					FragmentTransaction fragmentTransaction = fragmentManager
	    							.beginTransaction();
	
	    					// Pops the whole back stack, inclusive of its first entry, and then
	    					// replaces without adding to the stack, so the bookshelf becomes the
	    					// bottom screen. getBackStackEntryAt(0) needs at least one entry on
	    					// the stack.
	    					getFragmentManager().popBackStack(
	    							getFragmentManager().getBackStackEntryAt(0).getName(),
	    							FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    					
	    					fragmentTransaction
	    							.replace(R.id.content_frame, fragment);
	    					fragmentTransaction.commit();

							// Stores that a purchase has succeeded under the "charge" key.
							AppPreferences.putBoolean(this , "charge" , true );

            	
            }
	    }

		
		super.onActivityResult(requestCode, resultCode, data);	
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		
		/** アクションバーの編集アイコンの設定 **/
		actionBarMenuList = menu ;
		
        // On a fresh start the item set depends on, in this order: whether "app_first_one" is
        // false, whether the stored "loadurl" contains "mypage", and whether the intent's
        // "notification" extra is true; otherwise the store set is shown. After recreation only
        // the bookshelf edit item is shown.
        if(saved_instance_state == null){
			if(!AppPreferences.getBoolean(this, "app_first_one")){
				setActionbarMenuItems(item_list_book);
        
			}else{
				if(AppPreferences.getString(this,"loadurl").indexOf("mypage") != -1){
					setActionbarMenuItems(item_list_mypage);
              
				}else{
					if(getIntent().getBooleanExtra("notification", false)){
						setActionbarMenuItems(item_list_notification);
                  
					}else{
						setActionbarMenuItems(item_list_store);
                  
					}
            
				}
        
			}
			
        }else{
           
			String[] item_list = { "menu_bookshelf_edit_off" };
			setActionbarMenuItems(item_list);
        }
              
        /** ここまで **/
              
        /** アクションバー表示 **/
        ActionBar actionBar = getActionBar();
        actionBar.show();
        
        // Each time the menu is built the drawer is unlocked, undoing any lock a previous screen
        // set.
        setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_UNLOCKED);
              
        return super.onCreateOptionsMenu(menu);

	}
    
    /**
     * Lets fragments lock or unlock the drawer with any DrawerLayout lock mode.
     */
    public void setDrawerLockModeForFragment(int lockMode) {
        mDrawerLayout.setDrawerLockMode(lockMode);
    }
    
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }


     
	/**
	 * The toggle sees each tap first so the home icon opens or closes the drawer. While the drawer
	 * is open, other items are ignored yet reported handled. Each remaining id is passed to the
	 * content fragment only if it implements the matching listener interface; otherwise the tap is
	 * consumed with no action. Unknown ids go to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
     
        // Starts true, so recognised ids and taps made while the drawer is open are consumed even
        // when no fragment acts on them.
        boolean handled = true;
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
          
    	}else if(mMenuDisplay){
    		// メニュー表示中にはなにもしない
    	}else {
    		int id = item.getItemId();
             if(id == R.id.menu_map_type){
           	  if (fragment != null && fragment instanceof actionMenuMapListenerInterface) {
               	((actionMenuMapListenerInterface)fragment).actionMenuSwitching();
               }
             }else if(id == R.id.menu_camera_light){
          	   if (fragment != null && fragment instanceof actionMenuCameraListenerInterface ) {
               	((actionMenuCameraListenerInterface)fragment).actionMenuCameraLight();
               }
             }else if(id == R.id.menu_camera_tur){
           	  if (fragment != null && fragment instanceof actionMenuCameraListenerInterface ) {
               	((actionMenuCameraListenerInterface)fragment).actionMenuCameraTurn();
               }
             }else if(id == R.id.menu_camera_twitter){
           	  if (fragment != null && fragment instanceof actionMenuCameraPreviewListenerInterface ) {
               	((actionMenuCameraPreviewListenerInterface)fragment).actionMenuCameraTwitter();
               }
             }else if(id == R.id.menu_camera_roll_cancel){
           	  if (fragment != null && fragment instanceof actionMenuCameraRollListenerInterface ) {
               	((actionMenuCameraRollListenerInterface)fragment).actionMenuCameraRollCancel();
               }	  
             }else if(id == R.id.menu_notes_edit){
           	  if (fragment != null && fragment instanceof actionMenuNotesListenerInterface ) {
               	((actionMenuNotesListenerInterface)fragment).actionMenuNotesEdit();
               }	  
             }else if(id == R.id.menu_notes_return){
            	 if (fragment != null && fragment instanceof actionMenuNotesListenerInterface ) {
            		 ((actionMenuNotesListenerInterface)fragment).actionMenuNotesReturn();
            		}	  
            	}else if(id == R.id.menu_notes_delete){
           	  if (fragment != null && fragment instanceof actionMenuNotesListenerInterface ) {
               	((actionMenuNotesListenerInterface)fragment).actionMenuNotesDelete();
               }	  
             }else if(id == R.id.menu_notes_twitter){
           	  if (fragment != null && fragment instanceof actionMenuNotesListenerInterface ) {
               	((actionMenuNotesListenerInterface)fragment).actionMenuNotesTwitter();
               }	  
             }else if(id == R.id.menu_bookshelf_edit_off){
           	  if (fragment != null && fragment instanceof actionMenuBookshelfListenerInterface ) {
               	((actionMenuBookshelfListenerInterface)fragment).actionMenuBookshelf();
               }	  
             }else if(id == R.id.menu_favorites_list_return){
           	  if (fragment != null && fragment instanceof actionMenuFavoritesListenerInterface ) {
               	((actionMenuFavoritesListenerInterface)fragment).actionMenuFavoritesReturn();
               }	  
             }else if(id == R.id.menu_favorites_list_edit){
           	  if (fragment != null && fragment instanceof actionMenuFavoritesListenerInterface ) {
               	((actionMenuFavoritesListenerInterface)fragment).actionMenuFavoritesEdit();
               }	  
             }else if(id == R.id.menu_page_list_return){
           	  if (fragment != null && fragment instanceof actionMenuPageListListenerInterface ) {
               	((actionMenuPageListListenerInterface)fragment).actionMenuPageListReturn();
               }	  
             }else if(id == R.id.menu_index_list_return){
           	  if (fragment != null && fragment instanceof actionMenuIndexListListenerInterface ) {
               	((actionMenuIndexListListenerInterface)fragment).actionMenuIndexListReturn();
               }	  
             }else{
        	 handled = super.onOptionsItemSelected(item);
          }
    	
    	}
      return handled;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps mTitle in step so onDrawerClosed restores this same title.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its indicator after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
	@Override
    public void onBackPressed() {
        // A fragment implementing BackPressedListener gets the back press first, and a true return
        // means it consumed it. Otherwise the action bar is shown again, the drawer is unlocked,
        // and either the back stack is popped or, when it is empty, an exit confirmation appears.
        ActionBar actionBar = getActionBar();
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame); 
        if (fragment != null && fragment instanceof BackPressedListener) {
            boolean ret = ((BackPressedListener)fragment).onBackPressed();
            if (!ret) {
                if (!actionBar.isShowing()) {
                    actionBar.show();
                }
                // ナビゲーションメニュー操作可
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // An empty back stack means the bottom screen is showing, so finishing is left to
                // the dialog's yes button.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
    				showDialogfinish(this);
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            if (!actionBar.isShowing()) {
                actionBar.show();
            }            
            // ナビゲーションメニュー操作可
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Same handling as above for fragments without BackPressedListener.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
				showDialogfinish(this);
            } else {
                super.onBackPressed();
            }
        }
    }

	/**
	 * position must index mMenuTitles; setTitle also stores the title in mTitle for the drawer
	 * close callback.
	 */
	private void prepareFragmentTransaction(int position) {
		mDrawerList.setItemChecked(position, true);
		setTitle(mMenuTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerListLayout);
	}

	/**
	 * Every call adds a back stack entry, so each screen change can be undone with back, and the
	 * stack grows by one each time.
	 */
	public void doFragmentTransaction(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment).addToBackStack(null);
		fragmentTransaction.commit();
	}
	
    /**
     * Pops every entry and then replaces without adding to the stack, so the given fragment
     * becomes the bottom screen and a back press on it opens the exit dialog.
     */
    public void initFragmentTransaction(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Hides every action bar item, then shows only the items whose
     * resource entry names are in item_list.
     */
    @Override
    public void setActionbarMenuItems(String[] item_list) {
        // Items are matched by resource entry name, so the strings must equal the item ids in
        // R.menu.main. For example, {"menu_store_off", "menu_bookshelf_edit_off"} leaves those two
        // items visible and all others hidden.
        if (actionBarMenuList != null) {
            // Every item is hidden first, so items absent from item_list end up hidden.
            for (int i = 0; i < actionBarMenuList.size(); i++) {
                actionBarMenuList.getItem(i).setVisible(false);
            }
            for (int v = 0; v < item_list.length; v++) {
                for (int i = 0; i < actionBarMenuList.size(); i++) {
                    MenuItem item = actionBarMenuList.getItem(i);
                    String id_str = getResources().getResourceEntryName(item.getItemId());
                    String select_item_id = item_list[v];
                    if (select_item_id.equals(id_str)) {
                        item.setVisible(true);
                        Log.v("info-true", "id_str:" + id_str);
                    }
                }
            }
        }
    }

    /**
     * Opens the bookshelf with the given arguments and marks the bookshelf row; onResume calls it
     * with the bundle left in the application object.
     */
    public void setBook(Bundle bundle){
		Fragment fragment = new BookshelfFragment();
        fragment.setArguments(bundle);
        prepareFragmentTransaction(MENU_INDEX_BOOKSHELF);
        doFragmentTransaction(fragment);
	}
    
    /**
     * Not cancelable, so only a button closes it: yes finishes the activity and no just closes the
     * dialog.
     */
    private void showDialogfinish(Context context) {
		new android.app.AlertDialog.Builder(context).setCancelable(false).setTitle(R.string.app_name).setMessage(R.string.app_finish_confirmation)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(R.string.dialog_no, null).show();
	}
    
 
    /**
     * Page value shared with fragments; showYubisashiFragment sets it to 0.
     */
    public void  setContentSelectPage(int page){
    	mPage = page;
    }
    public int getContentSelectPage(){
    	return mPage ;
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
	}
	
    /**
     * WebViewを一時的に保持する場合に使用する
     */
    private WebView mWebView;

    /**
     * Fragments register their WebView here so the back key walks its history; selectItem clears
     * it on every drawer change.
     */
    public void setmWebView(WebView mWebView ) {
    	
        this.mWebView = mWebView;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // With a held WebView that can go back, the back key steps its history and is reported
      // handled. Every other key, and back with no history, goes to the superclass.
      boolean ret = true;
      if ( mWebView != null ) {
          if ( keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() ){
              mWebView.goBack();
          }else{
              ret = super.onKeyDown(keyCode, event);
          }
      }else{
          ret = super.onKeyDown(keyCode, event);
      }
      return ret;
    }
    
    public String[] getMenuTitles() {
    	return mMenuTitles;
    }
    public boolean getHelpFlg() {
    	return mHelpFlg;
    }
	
	@Override
	public void onDestroy() {
		((YubiApplication) getApplication()).setStarted(false);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	private void setBookDownloadFlag(){
		// Loads the bookshelf list with a short-lived manager that is closed in finally even if
		// the query throws, then updates each book through setOneBookDownloadFlag, which opens its
		// own manager.
		YubiDbManager  yubiDb = new YubiDbManager(this);
		List<YubiDbOpenHelper.db_bookshelf_list> bookshelfList = null;
		try{
			bookshelfList  = yubiDb.getAllContentBookForBookShelfItemList(0);
		}finally{
		    yubiDb.close();
		}
		if(bookshelfList != null){
			for(int i=0; i < bookshelfList.size() ; i++ ){
				setOneBookDownloadFlag( bookshelfList.get(i).id );
			}
		}
	}
	
	private void setOneBookDownloadFlag(int id){

		// A book counts as downloaded when some installed activity can handle a VIEW intent for
		// its url_scheme. download_flg is stored as "1" when at least one activity resolves and
		// "0" otherwise; books with no row or no url_scheme are left unchanged.
		YubiDbManager  yubiDb = new YubiDbManager(this);
		String where ;
		String[] whereArgs ;
		try{
            YubiDbOpenHelper.db_content_book bookshelfList = yubiDb.getOneContentBook(id);
			if( bookshelfList != null && bookshelfList.url_scheme != null ) {
				where = "id = ?";
				whereArgs = new String[] { String.valueOf(id) };
				ContentValues values = new ContentValues();

				// urlschemeでチェック応用 ：アプリ保持でDownLoad済みと判定
				Intent intent = new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(bookshelfList.url_scheme));
		        // Flags 0 means no filtering by default category, so any activity with a matching
		        // filter counts.
		        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
		    	if(apps.size() > 0) {
		    		values.put("download_flg","1");
		    	}else{
		    		values.put("download_flg","0");
		    	}
		        // DB更新処理
		        yubiDb.setUpdate("content_book", values, where, whereArgs);
			}
		}finally{
		    yubiDb.close();
		}
	}
	
    private void checkNotesTable(){
    	// Opens a manager only to run its notes table check and then closes it.
    	YubiDbManager  yubiDbManager = new YubiDbManager(this);
    	
    	yubiDbManager.checkNotesTable();
    	yubiDbManager.close();
    }
    
    /**
     * checkIndexExist()
     * checks for index based on CBInfo
     */
    private boolean checkIndexExist()
    {
        // Looks the book up by mContentBookId, so onCreate must set that id before calling this.
        // It opens the book's content database using its lang and content_key, asks whether an
        // index exists, and closes the database in finally even when the check throws.
        YubiDbOpenHelper.db_content_book mCbInfo = ContentBook.getContent(this, mContentBookId);
        YubiDbContentManager yubiContentDb = null;
    	boolean returnFlag;
        try{
            yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key); 
        	returnFlag = yubiContentDb.checkIndexExist();
        } finally {
            if (yubiContentDb != null) {
        	    yubiContentDb.close();
            }
        }
        return returnFlag;
    }
    
    /**
     * showNoIndexDialog
     * 該当なしの警告ダイアログを表示
     * @param context
     */
    private void showNoIndexDialog(final Context context)
	{
		// Builds a non-cancelable dialog whose only button, labelled with the yes string, just
		// closes it.
		AlertDialog.Builder alearDialogBuilder = new AlertDialog.Builder(context);
		alearDialogBuilder.setMessage(
				getResources().getString(R.string.index_search_noindex))
		.setCancelable(false);
		alearDialogBuilder.setNegativeButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alearDialogBuilder.create();
		alertDialog.show();
	}

	// ********** Local broadcast receiver for obtaining dataset URL from map ***********
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	       
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	       	    	 
    	double loc_latitude;
    	double loc_longitude;

    	// The extras "message" and "message2" hold latitude and longitude as strings.
    	// Double.parseDouble throws NullPointerException if either is missing and
    	// NumberFormatException if it is not numeric.
    	String message = intent.getStringExtra("message");
    	String message2 = intent.getStringExtra("message2");
    	Log.d("receiver", "LATITUDE: " + message);
    	Log.d("receiver", "LONGITUDE: " + message2);
    	    	    	
    	loc_latitude = Double.parseDouble(intent.getStringExtra("message"));
    	loc_longitude = Double.parseDouble(intent.getStringExtra("message2"));
    	    	    	    	
    	// ********************
    	// send用 START
    	//
    	// --------------------
    	// 現在のロケーションからデータセットを選択
    	// --------------------
    	downloadDSloc( loc_latitude, loc_longitude );
    	   	    	   	    	
    	//
    	// send用 END
    	// ********************

    	}
    };
    // ********** End local broadcast receiver for obtaining dataset URL from map ***********
  
	//--------------------------------
    // for send
    //--------------------------------

    /**
     * Handles the messages sent to this Activity from DownloaderThread
     */
    public Handler activityHandler = new Handler() 
    {
        // The Handler is a field created along with the activity, so it is bound to the main
        // thread's looper and can touch dialogs here.
        public void handleMessage(Message message) {
            Log.d("DEBUG", "activityHandler what " + message.what);
            switch (message.what) {
            case MESSAGE_DOWNLOAD_STARTED:
                // The value of message.obj is a String
                if ((message.obj != null) &&
                    (message.obj instanceof String)) {
                    // arg1 carries the total used as the bar maximum, and obj carries the file
                    // name appended to the message.
                    int maxValue = message.arg1;
                    String fileName = (String) message.obj;
                    String pd_title =
                        thisActivity.getString(R.string.progress_dialog_title_downloading);
                    String pd_msg =
                        thisActivity.getString(R.string.progress_dialog_message_prefix_downloading);
                    pd_msg = pd_msg + " " + fileName;
                    // Closes any earlier dialog first so only one stays on screen.
                    dismissCurrentProgressDialog();
                    progressDialog = new ProgressDialog(thisActivity);
                    progressDialog.setTitle(pd_title);
                    progressDialog.setMessage(pd_msg);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setMax(maxValue);
                    // Cancelling the dialog sends MESSAGE_DOWNLOAD_CANCELED back to this handler,
                    // which interrupts the download thread.
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
                Log.d("DEBUG", "=====> STEP 8");
                break;
            case MESSAGE_CONNECTING_STARTED:
            	
                // The value of message.obj is a String
                String url = "";
                if ((message.obj != null) &&
                    (message.obj instanceof String)) {
                    url = (String) message.obj;
                    // truncate the url
                    if (url.length() > 16) {
                        // URLs of 17 characters or more are cut to their first 15 characters plus
                        // "...", so a 40-character URL shows as 18 characters; a URL of exactly 16
                        // characters is kept whole.
                        String tUrl = url.substring(0, 15);
                        tUrl += "...";
                        url = tUrl;
                    }
                    String pdTitle =
                        thisActivity.getString(R.string.progress_dialog_title_connecting);
                    String pdMsg =
                        thisActivity.getString(R.string.progress_dialog_message_prefix_connecting);
                    pdMsg += " " + url;
                    dismissCurrentProgressDialog();
                    progressDialog = new ProgressDialog(thisActivity);
                    progressDialog.setTitle(pdTitle);
                    progressDialog.setMessage(pdMsg);
                    // The connecting phase has no known size, so an indeterminate spinner is used.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.show();
                }
                Log.d("DEBUG", "=====> STEP 7");
                break;
            case MESSAGE_UPDATE_PROGRESS_BAR:
                // Progress arriving after the dialog was dismissed is dropped.
                if (progressDialog != null) {
                    // The value of message.arg1 is an int
                    int currentProgress = message.arg1;
                    progressDialog.setProgress(currentProgress);
                }
                break;
            case MESSAGE_DOWNLOAD_CANCELED:
         	   // Interrupts whichever download threads are referenced, then removes the dialog.
         	   if (downloaderThread != null) {
                   downloaderThread.interrupt();
               }
         	   if (downloaderThread2 != null) {
                   downloaderThread2.interrupt();
               }
         	   dismissCurrentProgressDialog();
            	
            	// displayMessage has an empty body, so no text is shown to the user.
            	displayMessage(getString(R.string.user_message_download_canceled));
            	break;
            case MESSAGE_DOWNLOAD_COMPLETE:
                dismissCurrentProgressDialog();

                displayMessage(getString(R.string.user_message_download_complete));
                Log.d("DEBUG", "COMPLETE flg_list flg_list"+ flg_list + ", flg_csv " +flg_csv );
               	// With flg_list set, the finished download is treated as the .list file: its
               	// entries are downloaded and a showing Send fragment is told to refresh.
               	// download_list_data clears flg_list before starting those entries, so their
               	// completions skip this branch.
               	if(flg_list == 1){
               		download_list_data();
                    
                    Fragment fragment = thisActivity.getFragmentManager().findFragmentById(R.id.content_frame);
                    if (fragment != null && fragment instanceof SendFragmentListenerInterface) {
                    	((SendFragmentListenerInterface)fragment).callDownloadListData();
                     }
               	}
               	// Any positive flg_csv hands the CSV merge to updateDB, which reads and clears the
               	// flag on its own thread.
               	if(flg_csv > 0){
               		updateDB();
               	}
                                    break;
            case MESSAGE_ENCOUNTERED_ERROR:
            	
            	Log.d("DEBUG", "MESSAGE_ENCOUNTERED_ERROR");
            	
                // The value of message.obj is a String
                if ((message.obj != null) &&
                     (message.obj instanceof String)) {
                    // The error text from the thread is logged and the dialog is closed.
                    String errorMessage = (String) message.obj;
                    Log.d("DEBUG", "ERROR : " + message.obj );
                    dismissCurrentProgressDialog();
                    displayMessage(errorMessage);

                }
                break;
            }
        }
    };
    
    public void dismissCurrentProgressDialog() {
        Log.d("DEBUG", "=====> STEP 9");

        // Does nothing when no dialog is open; otherwise closes it and clears the field so later
        // progress updates are dropped.
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Reassigned on each use and opened and closed within the same method, or within the updateDB
     * thread.
     */
    private LocationDataSource datasource;
    
    private void downloadDSfile(String DSselected) {
    	
        // Stores the dataset name, builds the URL from the DATA_URL resource with filename set to
        // <name>.list plus app id and OS parameters, sets flg_list so the completion handler reads
        // the list, and starts the download on a new thread saving the file as <name>.list.
        dataSetSelect = DSselected;
        String ZIPFile = getString( R.string.DATA_URL ) +
                         "?filename=" +
                         dataSetSelect + ".list" +
                         init_func.GetAppIDParamText(thisActivity, false) +
                         init_func.GetOSAndVerParamText(thisActivity, false);
                                
        flg_list = 1;
        downloaderThread =
            new DownloaderThread( thisActivity,
                                  ZIPFile,
                                  dataSetSelect + ".list" );
        downloaderThread.start();
        
        Log.d("LIST DOWNLOAD:", "DOWNLOADING " + dataSetSelect );
    }

    /**
     * Selects closest location and calls downloadDSfile()
     */
    private void downloadDSloc(double lat, double lon) {

    	Log.e("DEBUG", "downloadDSloc start lat " + lat + ", lon " + lon);

    	// BigDecimal.valueOf goes through Double.toString, so the query gets the short decimal
    	// form of each coordinate.
    	BigDecimal latDec = BigDecimal.valueOf(lat);
    	BigDecimal lonDec = BigDecimal.valueOf(lon);
    	
    	datasource = new LocationDataSource(this);
    	datasource.open();

    	// Asks the location database for the dataset matching this position; the source is closed
    	// right after, before the result is used.
    	LocationData dbDsSet = datasource.getDsDataLoc(latDec, lonDec);

    	datasource.close();

    	// A fresh LocationData used only for the log line below.
    	LocationData ld = new LocationData();
    	Log.e("DB SET LOC: ", latDec + " &&& " + lonDec + "&&" + ld.theDistance );
    	
    	Locale locale = Locale.getDefault();
    	
    	if (dbDsSet != null) {
        	// The record's toString output is split on "||": field 0 is the dataset name, field 2
        	// the display name for the Japan locale and field 1 otherwise, and field 8 a status. A
        	// record with fewer than nine fields throws ArrayIndexOutOfBoundsException.
        	String[] dsNameSplit = String.valueOf(dbDsSet).split("\\|\\|");
        	dataSetSelect = dsNameSplit[0];
        	
        	// Locale.JAPAN is ja_JP, so a device set to plain "ja" or another country with
        	// Japanese takes the field 1 name.
        	if ( locale.equals( Locale.JAPAN )) {
        		dataSetSelectName = dsNameSplit[2];
        	} else {
        		dataSetSelectName = dsNameSplit[1];
        	}
          	    		
        	// Status "0" is what download_list_data stores after fetching a dataset, so such a
        	// dataset is not downloaded again.
        	if (dsNameSplit[8].equals("0")) {
        		Log.d("FIRST DATASET DOWNLOAD:", dataSetSelect + " ALREADY EXISTS!!!");
        		isDSLoaded = "";
        	} else {
        		
        		// DSファイルをダウンロード
        		downloadDSfile(dataSetSelect);
        	}
        } else {
        	// With no matching dataset both static fields are cleared.
        	dataSetSelect = null;
        	dataSetSelectName = null;
        }
    	if ( dataSetSelect != null ) {
    		Log.e("DB SET FOUND! ", dataSetSelect);
        	Log.e("DB SET PERIMETER ", dataSetSelectName);
    		
        	Log.d("DS SELECT:", dataSetSelect + " SELECTED");
    	} else {
        	Log.e("DB SET PERIMETER: ", "NONE");
    	}
    	    	
    }
    
    private void download_list_data(){
        // Cleared before any entry download starts, so their completions do not read a list again.
        flg_list = 0;
      String base_url = getString( R.string.DATA_URL );
        String text = null;
        
        try {
            // Reads <external storage>/app_send/<dataset>.list one line at a time; each line is a
            // file name to fetch.
            BufferedReader reader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/" + dataSetSelect + ".list" ));
            text = reader.readLine();
            String zipURL
            ;
            String DLLFile;
            while( text != null ){
            	
              zipURL = base_url + "?filename=" + text +
                  init_func.GetAppIDParamText(MainActivity.this, false) +
                  init_func.GetOSAndVerParamText(MainActivity.this, false);
                                    
                DLLFile = text;
               
              // One thread per line, all running at once; the field ends up holding only the last
              // one started.
              downloaderThread =
                        new DownloaderThread( MainActivity.this, zipURL, DLLFile);
                        
                    downloaderThread.start();
                    
            	text = reader.readLine();
            }
            reader.close();
            
            // DSファイルをダウンロードしたら、status_nameを0に変更
            datasource = new LocationDataSource(this);
            datasource.open();
            // Marks the dataset with status "0" once every entry has been handed to a thread,
            // before those downloads finish. A missing list file is logged and skips this, and
            // other read errors skip it without a log.
            datasource.updateDsStatusName(dataSetSelect,"0");
            datasource.close();
            
        } catch (FileNotFoundException e) {
            System.out.println(e);
            Log.d("DEBUG", "FileNotFoundException : "+e);
                } catch (IOException e) {
                } finally {
                	
                    Log.d("DATASET DOWNLOAD:", "DOWNLOADING COMPLETE : " + dataSetSelect );
    }
    }
  
    // for updateDB(); START
    
    /**
     * 受け取ったArrayListの中にdataSetNameが存在する時true存在しない時falseを返す
     */
    private boolean datasetNameExists(ArrayList<String> DSList, String DSname){

    	
    	// Each entry is a "||"-separated record whose first field is a dataset name; the loop
    	// checks every entry even after a match. For example, entries "a||t1" and "b||t2" with
    	// DSname "b" give true, and with "c" give false.
    	int dsNameExistFLG = 0;
        
        int count = DSList.size();
        	for (int i = 0; i < count; i++) {

        		String[] DSListData = DSList.get(i).split("\\|\\|");
        	
        		if (DSListData[0].equals(DSname)) {
        			dsNameExistFLG = 1;
        		}        	
			}

        	if (dsNameExistFLG == 1) {
        		return true;
        	}

        return false;
    }
    
    /**
     * 受け取ったArrayListの中でDSnameの行のtimestampが一致しない時true、一致する時falseを返す
     */
    private boolean datasetTimestampCheck(ArrayList<String> DSList, String DSname, String DStimestamp){

    	// True when some entry with that name has a second field different from DStimestamp; false
    	// when the name is absent or every entry with that name matches. For example, "b||t2" with
    	// DSname "b" gives true for "t3" and false for "t2".
    	int dsTimestampCheckFLG = 0;
        
    	int count = DSList.size();
        	for (int i = 0; i < count; i++) {

        		String[] DSListData = DSList.get(i).split("\\|\\|");
        	
        		if (DSListData[0].equals(DSname) && !DSListData[1].equals(DStimestamp)) {
        			dsTimestampCheckFLG = 1;
        		}        	
			}

        	if (dsTimestampCheckFLG == 1) {
        		return true;
        	}

        return false;
    }
    
    // for updateDB(); END
    
    private void updateCSV() {
    	
    	Log.d("DEBUG:", "updateCSV *****start*****");
    	
        // Builds the location list URL from the DATALIST_URL resource with file=location plus app
        // id and OS parameters.
        String CSVFile = getString( R.string.DATALIST_URL ) +
                  "?file=" +
                  "location" +
                  init_func.GetAppIDParamText(thisActivity, false) +
                  init_func.GetOSAndVerParamText(thisActivity, false);
    	
        // Set to 2 so the completion handler runs updateDB in merge mode on dataset_list.csv.
        flg_csv = 2;
    	downloaderThread = 
    		new DownloaderThread( thisActivity,
    							CSVFile,
    							"dataset_list.csv" );
   	
        downloaderThread.start();
    	Log.d("DEBUG:", "updateCSV downloaderThread : " + CSVFile );
    	Log.d("DEBUG:", "updateCSV *****end*****");
    }
    
    private void updateDB() {
    	
    	// The file and database work runs on a new background thread.
    	Thread thread = new Thread(new Runnable(){
    		@Override
    		public void run() {
    	
    	Log.d("DEBUG:", "updateDB *****start*****");
    	// Takes a copy of flg_csv and clears it first, so the mode stays fixed for this run.
    	int flg_csv_temp =	flg_csv;
    	flg_csv = 0;
    	
    	String datasetFile;
    	
    	// Mode 1 compares dataset_list_check.csv against the database without writing; any other
    	// value merges dataset_list.csv.
    	if (flg_csv_temp == 1){
    		datasetFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/dataset_list_check.csv";
    	}else{
    		datasetFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/dataset_list.csv";
    	}
    	// Counts rows that are new or changed in compare mode. Merge mode never changes it, so a
    	// merge run does not start another list download.
    	int updateFLG = 0;
    	// ファイルが存在する場合のみ処理を行う
    	if ( new File( datasetFile ).exists() ) {
    	
    	try {
            datasource = new LocationDataSource( thisActivity );
            datasource.open();
            // Each row of the CSV is one dataset; the stored name and timestamp list is fetched
            // once before the rows are read.
            BufferedReader br = new BufferedReader(new FileReader(datasetFile));
            String str = br.readLine();
            
            ArrayList<String> DSList = datasource.getDsListforCheck();

            String[] readdata;
            while (str != null) {
                // split with limit 0 drops trailing empty fields, so a row ending in commas yields
                // fewer entries than columns.
                readdata = str.split(",", 0);
                
				Log.d("DEBUG:", "dataset name : "+ readdata[0]);
				
                if (flg_csv_temp == 1){
                    
                    // Compare mode counts a row whose name column 0 is unknown or whose column 1
                    // timestamp differs from the stored one.
                    if (!datasetNameExists(DSList,readdata[0])) {
                    	Log.d("DEBUG:","flg_csv : 1 : Name : " + readdata[0]);
                    	updateFLG = updateFLG+1;
                    } else if (datasetTimestampCheck(DSList,readdata[0],readdata[1])) {
                    	
                    	Log.d("DEBUG:","flg_csv : 1 : Timestamp : " + readdata[1]);
                    	updateFLG = updateFLG+1;
                    }
                    
                } else {
                	// name,  creation_date, category, Center lattitude, Center longitude, distance, Updated, 
                	String status_name = "1";
                	// Merge mode parses columns 3 to 5 as latitude, longitude and distance, and
                	// compares column 6 as the timestamp rather than column 1.
                	BigDecimal read_lat = new BigDecimal(readdata[3]);
                	BigDecimal read_lon = new BigDecimal(readdata[4]);
                	BigDecimal read_dis = new BigDecimal(readdata[5]);
                	
                	if (!datasetNameExists(DSList,readdata[0])) { 
                		
                		Log.d("DEBUG:","flg_csv : 2 : Name : " + readdata[0]);
                		
                		// Both inserted and updated rows get status "1", which makes downloadDSloc
                		// fetch that dataset again, since only "0" is skipped.
                		datasource.createLocationData(readdata[0],readdata[1],readdata[2],read_lat,read_lon,read_dis,readdata[6],readdata[7],status_name);
                	} else if (datasetTimestampCheck(DSList,readdata[0],readdata[6])) {
                		
                		Log.d("DEBUG:","flg_csv : 2 : Timestamp : " + readdata[6]);
                		
                		datasource.updateLocationData(readdata[0],readdata[1],readdata[2],read_lat,read_lon,read_dis,readdata[6],readdata[7],status_name);
                	}
                }
                str = br.readLine();
            }
            br.close();
            datasource.close();
    		
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	}
    	
    	
        // アップデートされたとき
		if ( updateFLG != 0 ) {

        	// When the check file showed a new or changed dataset, the full list is fetched; its
        	// completion then runs updateDB in merge mode.
        	Log.d("DEBUG:", "updateDB updateFLG : " + updateFLG);

			// 最新のセルトリスト取得指令
            runOnUiThread(new Runnable() {
				public void run() {
					// updateCSV is posted to the UI thread so the flag it sets and the thread it
					// starts are handled from the main thread.
					updateCSV();
				}
			});
		}
    	
    	Log.d("DEBUG:", "updateDB *****end*****");
		}}

        );
		// Starts the worker; updateDB returns at once, before the file has been read.
		thread.start();

    }
    
    // 表示は行わない
    public void displayMessage(String message) {
    	
    }
    
    //*********距離計算**************
    
    public double distance(double lat1, double lon1, double lat2, double lon2) {
		// Spherical law of cosines: the central angle between the points in degrees, times 60
		// nautical miles per degree, times 1.1515 statute miles per nautical mile, times 1.609344
		// km per mile. For example, two points one degree of latitude apart on the same meridian
		// give 60 × 1.1515 × 1.609344 ≈ 111.19 km.
		double theta = lon1 - lon2;
		double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

		// For identical or nearly identical points, rounding can push the cosine slightly above 1,
		// and Math.acos then returns NaN.
		dist  = Math.acos(dist);
		dist = rad2deg(dist);
		// 度 -> マイル -> km
		dist = dist * 60 * 1.1515 * 1.609344;

		return dist;
	}

	private double deg2rad(double deg) {
		// Converts degrees to radians for the Math trigonometric functions, for example 180
		// degrees gives π.
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {

		// Converts radians back to degrees, for example π gives 180 degrees.
		return (rad * 180.0 / Math.PI);

	}    
}
