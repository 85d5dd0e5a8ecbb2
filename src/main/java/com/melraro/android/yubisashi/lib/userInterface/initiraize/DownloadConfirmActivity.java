/*
 * Decides at startup whether to check the server for content, go straight to the main screen, or
 * show an offline page, and then drives the download before handing over to MainActivity. onCreate
 * reads optional beacon data, starts tracking and sets up the WebView. onStart picks the path:
 * syncContents asks the fragment tagged "sync_fragment" to check content. Its callbacks either
 * call showActivity or show the confirm image. Tapping that image runs downloadContents through
 * the fragment tagged "download_content_fragment", whose completion stores the book id and calls
 * showActivity. The WebView shows the offline page, and its reload and close links come back into
 * this activity.
 */
package com.melraro.android.yubisashi.lib.userInterface.initiraize;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.melraro.android.yubisashi.lib.MainActivity;
import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.etc.AppUtility;
import com.melraro.android.yubisashi.lib.network.ContentDownloadListener;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.ServerUrl;
import com.melraro.android.yubisashi.lib.settings.SettingManager;
import com.melraro.android.yubisashi.lib.settings.YubiApplication;

import it.partytrack.sdk.Track;

import java.util.Map;

public class DownloadConfirmActivity extends Activity {
	
	/**
	 * JavascriptAgent!!
	 */
    protected static final String mJavascriptInterfaceName = "Android";

    Activity mActivity;
	/**
	 * Cleared after the first launch of MainActivity, so later calls from sync or download
	 * callbacks start nothing more.
	 */
	boolean flagShowActivity = true; 

	/**
	 * Read from the application settings in onCreate and passed to the download fragment as the
	 * content to fetch.
	 */
	private String mYubisashiObjectKey;
	/**
	 * Set by the first sync onComplete; any later onComplete from a repeated onStart is ignored.
	 */
	private boolean mSyncCompleted;

	
	// ---------------------------------------------------------------
    // About WebView
    // ---------------------------------------------------------------
	private WebView mWebView = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("YUBISHASHI", "DownLoadConfirmActivity onCreate");
		
		Intent i = getIntent();
		
		
		// A bad cast or lookup in the beacon data is only logged, so startup goes on without a
		// bundle.
		try {
			@SuppressWarnings("unchecked")
			Map<String,String> beaconData = (Map<String,String>)
					i.getSerializableExtra("BeaconData");
			if (beaconData != null) {
				String action = beaconData.get("Action"); 
				if ("OpenContent".equals(action)) {
					String contentKey = beaconData.get("ContentId");
					// Page defaults to 1; a missing or non-numeric "Page" makes parseInt throw,
					// which leaves 1 (e.g. "3" gives 3, "abc" gives 1).
					int page = 1;
					
					try {
						page = Integer.parseInt(beaconData.get("Page"));
					} catch (Exception e) {
					}

					Log.d("DownloadConfirmActivity", "onCreate: Action=" + action +
							" ConetntId=" + contentKey + " Page=" + page); 
		
					// Recorded on the application object only when a ContentId is present; the
					// page alone is dropped.
					if (contentKey != null)
						((YubiApplication) getApplication()).setBookBundle(contentKey, page);
				}
			}
		}
		catch (Exception ex) {
			Log.e("DownloadConfirmActivity", "onCreate: " + ex.toString());
		}
		
		
		// finish only marks the activity to close, so the rest of onCreate still runs.
		if (((YubiApplication)getApplication()).getStarted()) {
			finish();
		}

		// Tracking starts only when it is enabled, the ID is not -1 and the key is non-empty.
		if (SettingManager.GetYubiApplication().isPartyTrackEnable()) {
			int partyTrackID = SettingManager.GetYubiApplication().getPartyTrackIDAsInt();
			if (partyTrackID != -1) {
				String partyTrackKey = SettingManager.GetYubiApplication().getPartyTrackKey();
				if (partyTrackKey != null && ! partyTrackKey.equals(""))
				    Track.start(getApplicationContext(), partyTrackID, partyTrackKey);
			}
		}
		
		super.onCreate(savedInstanceState);

		this.mYubisashiObjectKey = SettingManager.GetYubiApplication().getS3ObjectKey();

       	setContentView(R.layout.activity_download_confirm);

        ActionBar aBar = getActionBar();
        aBar.hide();
        aBar.setDisplayShowTitleEnabled(false);
        aBar.setDisplayShowHomeEnabled(false);

        // Clears just the title bit of the display options and leaves the others as they were.
        aBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE );

        mActivity = this;
       	// Must be looked up before the three setup calls below, which all use mWebView.
       	mWebView = (WebView)findViewById(R.id.webView);
   		setWebViewClient();
   		setWebViewSettings();
   		setCookieManeger();

        }

	// ---------------------------------------------------------------
	// About Activity State
	// ---------------------------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs on every return to the foreground, so a sync can start again;
		// mSyncCompleted keeps a repeat onComplete from acting twice.
		if (AppUtility.isNetWork(this)) {
			// インターネットに接続している場合、コンテンツをチェックして、更新がある場合はダウンロードする
			syncContents();
		}
		else if (AppPreferences.isContentsDownloded()) {
			// すでにコンテンツがある場合は、それを表示する
			showActivity();
		}
		else {
			// ネットワーク接続されていない場合、エラーメッセージを表示する
			showOfflinePage();
		}
	}


	// ---------------------------------------------------------------
	// Other
	// ---------------------------------------------------------------

	private void showConfirmView() {
		
    	// 天地表示モードのデフォルトをOnにする
		AppPreferences.putBoolean(this,"readout_expand",true);
		// タップの読み上げのデフォルトをOnにする
		AppPreferences.putBoolean(this,"readout_tap",true);

		// The image becomes the download button, and each tap calls downloadContents.
		ImageView imageConfirm = (ImageView)findViewById(R.id.imageViewDownloadConfirm);
		imageConfirm.setVisibility(ImageView.VISIBLE);
		imageConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadContents();
			}
		});
	}
	
	/**
	 * Hides only the WebView; the confirm image keeps its state.
	 */
	private void hideOfflinePage() {
		mWebView.setVisibility(WebView.INVISIBLE);
	}
	
	private void showOfflinePage() {
		// The confirm image is hidden so that the offline page is the only thing shown; that
		// page's reload link comes back through shouldOverrideUrlLoading.
		ImageView imageConfirm = (ImageView)findViewById(R.id.imageViewDownloadConfirm);
		imageConfirm.setVisibility(ImageView.INVISIBLE);

		mWebView.setVisibility(WebView.VISIBLE);
		mWebView.loadUrl(ServerUrl.getUrlOffline());
	}

	
	private void downloadContents() {
		// Network is checked again at tap time, since the connection can drop after onStart.
		if (! AppUtility.isNetWork(this)) {
			// ネットワークに接続されていない場合、ダウンロード開始できない旨の情報表示を出す
			showOfflinePage();
		}
		else {
			mWebView.setVisibility(WebView.INVISIBLE);

			FragmentManager fragmentManager = getFragmentManager();
			// The cast and call need a fragment with this tag already attached to the activity.
			S3DownloadBookFragment downloadFragment = 
					(S3DownloadBookFragment)fragmentManager.findFragmentByTag("download_content_fragment");
			downloadFragment.downloadContent(new ContentDownloadListener() {
				
				@Override
				public void onFragmentUpdate() {
				}

				@Override
				public void onErrorDownload() {
					showOfflinePage();
				}

				@Override
				public void onComplete(Integer contentBookId) {
					
					// ダウンロードが完了した場合、メイン画面に遷移する
					AppPreferences.SetYubiContentBookId(contentBookId); 
					// The id is saved first because showActivity reads it back from preferences
					// into the MainActivity extra.
					showActivity();
				}
			}, this.mYubisashiObjectKey);
		}
	}

	private void showActivity() {
		if(flagShowActivity) {

			Intent intentPrev = getIntent(); 
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("contentBookId", AppPreferences.GetYubiContentBookId());

			// Notification からの DownloadConfirm の場合、MainActivityにNotificationから起動されたことを知らせる 
			if(intentPrev.getFlags() == 0x10000000 ) {
				i.putExtra("notification", true);
			}

			startActivity(i);
			finish();

			// Cleared after finish, so a second sync or download callback cannot launch
			// MainActivity again.
			flagShowActivity = false;
		}
		
	}

	private void syncContents() {
		// Hidden while syncing so the download button can't be tapped before the result decides
		// the screen.
		ImageView imageConfirm = (ImageView)findViewById(R.id.imageViewDownloadConfirm);
		imageConfirm.setVisibility(ImageView.INVISIBLE);

		FragmentManager fragmentManager = getFragmentManager();
		S3SyncFragment syncFragment = (S3SyncFragment)fragmentManager.findFragmentByTag("sync_fragment");
		syncFragment.sync(new SyncCallbacks() {
			
			@Override
			public void onFail(Exception ex) {
				// onFail has no completion guard, unlike onComplete; with content on the device it
				// still opens the main screen.
				if (AppPreferences.isContentsDownloded()) {
					// サーバー上のコンテンツのチェックに失敗しても、ダウンロード済みのコンテンツがあればそのまま表示する
					showActivity();	
				} else {
					showConfirmView();
				}
			}

			@Override
			public void onComplete() {
				if (!mSyncCompleted) {
					mSyncCompleted = true;
					if (AppPreferences.isContentsDownloded()) {
						// すでにダウンロード済みであったり、ダウンロードがスキップされた場合は、メイン画面に遷移する
						showActivity();
					}
					else {
						 // コンテンツの更新がある場合は、ダウンロード確認画面を表示
						showConfirmView();
					}
				}
			}

			@Override
			public void showToast(String msg) {
				// Nothing
			}
		});

	}
	
    /**
     * The dialog can't be cancelled, so pressing OK, which closes the activity, is the only way
     * out.
     */
    public void showErrorDialog()
    {
    	(new AlertDialog.Builder(this))
    		.setTitle(getResources().getText(R.string.main_dlg_title))
    		.setMessage(getResources().getText(R.string.main_dlg_message))
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
    		    }
    		})
    		.setCancelable(false)
    		.show();
    }
	
	
	
	/**
	 * Lets the anonymous WebViewClient reach the activity, where this would be the client itself.
	 */
	protected Activity getActivity() {
		return this;
	}

	
	
	
	
	// =======================================================================
	// 継承
	// =======================================================================
	protected void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				// Returning true stops the WebView from loading the URL. The reload and close URIs
				// are handled by the app, a page outside the app's own opens in the browser, away
				// from this page's script interface, and the app's own pages load in the page.
				boolean bOverrid = true;
				
				// Reload checks the network itself, and downloadContents checks it again before
				// starting.
				if( url.startsWith(ServerUrl.getReloadUri()) ){
					if (! AppUtility.isNetWork(getActivity())) {
						// ネットワークに接続されていない場合、ダウンロード開始できない旨の情報表示を出す
						showOfflinePage();
					}
					else {
						hideOfflinePage();
						downloadContents();
					}	
				}
				else if( url.startsWith(ServerUrl.getCloseUri()) ){
					finish();
				}else if( !url.startsWith("file:///android_asset/") && !ServerUrl.getDomain().equals(Uri.parse(url).getHost()) ){
					showBrowser(url);
				}else {
					bOverrid = false;
				}
	  
				return bOverrid;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap iconBitMap) {
				super.onPageStarted(view, url, iconBitMap);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Cookies are flushed after every finished page so a session set by the page is
				// kept.
				CookieSyncManager.getInstance().sync();

			}

		});
		
	}
	
	
	public void showBrowser(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW for it.
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(i);
	}
	
	
	
	
	protected void setWebViewSettings() {
		// JavaScript must be on for page scripts to call the interface added below.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Page scripts reach WebAppInterface through a global object named by
		// mJavascriptInterfaceName.
		mWebView.addJavascriptInterface(new WebAppInterface(this), mJavascriptInterfaceName);

	}

	protected void setCookieManeger() {


		// createInstance must come before any getInstance call, here and in onPageFinished.
		CookieSyncManager.createInstance(getActivity());
		CookieSyncManager.getInstance().startSync();
		CookieSyncManager.getInstance().sync();
		
	}
	
	
	
	
	
	// -------------------------------------------------------------------------------
	// JavaScript Agent
	// -------------------------------------------------------------------------------	
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            // Holds the activity passed from setWebViewSettings; it is used only for toasts.
            mContext = c;
        }

        /** Show a toast from the web page */
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /** showBrowser from the web page */
        public void showBrowser(String url) {

    		Uri uri = Uri.parse(url);
    		// Same as the outer showBrowser, but callable from page script.
    		Intent i = new Intent(Intent.ACTION_VIEW,uri);
    		startActivity(i);

        }
        
        

        
        public void close() {
			// Closes the outer activity, like the page's close URI does.
			finish();
        }
        
        
        
    }

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true with no items added leaves the menu empty.
		return true;
	}

	/**
	 * Yes closes the activity; No has no listener and just dismisses the dialog.
	 */
	private void showDialogfinish(Context context) {

				(new AlertDialog.Builder(context))

				.setCancelable(false)
				.setTitle(R.string.app_name)
				.setMessage(R.string.app_finish_confirmation)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})
				.setNegativeButton(R.string.dialog_no, null)
				.show();
	}
	
	@Override
	public void onBackPressed() {
		
		// With no fragment on the back stack, Back asks before closing; otherwise it pops the top
		// fragment.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			showDialogfinish(this);
		}else {
			super.onBackPressed();
		}

	}
	
	

}
