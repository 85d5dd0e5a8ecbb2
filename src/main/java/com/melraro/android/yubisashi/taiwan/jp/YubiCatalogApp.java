/*
 * Application subclass that hands per-build configuration to the shared YubiApplication base from
 * string resources. Startup runs in a fixed order: attachBaseContext installs MultiDex, then
 * onCreate builds the SettingManager instance, initializes YubiEncDecManager and sets the
 * first-boot flag. Each getter reads its resource again on every call and caches nothing. Flag
 * getters parse booleans and ID getters parse integers. Key, bucket and object-name getters pass
 * the stored value through YubiEncDecManager.decriptString, which uses the manager that onCreate
 * initializes. onTerminate removes the temporary image file before the base class tears down.
 */
package com.melraro.android.yubisashi.taiwan.jp;

import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.melraro.android.yubisashi.lib.encript.YubiEncDecManager;
import com.melraro.android.yubisashi.lib.file.AppStorage;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.SettingManager;
import com.melraro.android.yubisashi.lib.settings.YubiApplication;

public class YubiCatalogApp extends YubiApplication {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after the base context is attached, so classes in secondary dex files can
		// load before onCreate and anything it calls.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d("YUBISHASHI", "YubiCatalogApp onCreate");
		// Built first in onCreate so the later steps here run after the settings instance exists
		// for this context.
		SettingManager.CreateInstance(this);
		
		YubiEncDecManager.init();
		
		// onCreate runs once per process start, so every launch marks the app as being in its
		// first boot again.
		AppPreferences.SetFirstBoot(true);
	}
	
	@Override
	public void onTerminate() {
		// The cleanup runs before super.onTerminate, while this context is still fully usable.
		AppStorage.deleteTemporaryImageFile(this);
		super.onTerminate();
	}
	
	@Override
	public String getContentID() {
		return getResources().getString(R.string.CONTENTS_ID);
	}
	
	@Override
	public String getApplicationID() {
		return getResources().getString(R.string.APPLICATION_ID);
	}
	
	@Override
	public boolean isSoftwareUpgrade() {
		// Boolean.parseBoolean returns true only for "true", ignoring case; any other text,
		// including an empty string, gives false.
		return Boolean.parseBoolean(getResources().getString(R.string.FREE_VERSION));
	}
	
	@Override
	public boolean isFreeVersion() {
		return Boolean.parseBoolean(getResources().getString(R.string.FREE_VERSION));
	}

	@Override
	public Uri getUpgardeURI() {
		return Uri.parse(getResources().getString(R.string.UPGARADE_URI));
	}

	@Override
	public int getGrowthPushAplicationId() {
		// Unlike getPartyTrackIDAsInt, there is no fallback here, so a non-numeric resource throws
		// NumberFormatException to the caller.
		return Integer.parseInt(getResources().getString(R.string.GROWTH_PUSH_APPLICATION_ID));	
	}
	@Override
	public String getGrowthSecretKey() {
		
		// The resource holds an encoded form, and the plain value is decrypted again on each call.
		String sProdID = YubiEncDecManager.decriptString( getResources().getString(R.string.GROWTH_PUSH_SECRET_KEY) );
		return sProdID;
	}
	
	@Override
	public String getGcmId() {
	
		String sProdID = YubiEncDecManager.decriptString( getResources().getString(R.string.GCM_API_KEY) );
		return sProdID;
	}
	
	@Override
	public String getS3AccessId() {
	
		String sProdID = YubiEncDecManager.decriptString( getResources().getString(R.string.S3_ACCESS_KEY_ID) );
		return sProdID;
	}
	
	@Override
	public String getS3SecretKey() {
		
		String sProdID = YubiEncDecManager.decriptString( getResources().getString(R.string.S3_SECRET_KEY) );
		return sProdID;
	}
	
	@Override
	public String getS3BucketName() {

		String sProdID = YubiEncDecManager.decriptString( getResources().getString(R.string.S3_BUCKET_NAME) );
		return sProdID;
	}
	
	@Override
	public String getS3ObjectKey() {
		
		String sProdID = YubiEncDecManager.decriptString( getResources().getString(R.string.S3_OBJECT_KEY) );
		return sProdID;
	}
	
	@Override
	public boolean isShowFastView(){
		return Boolean.parseBoolean(getResources().getString(R.string.YUBISASHI_TOP_SHOW_INFO));
	}

	@Override
	public String getGATrackingID() {		
		return getResources().getString(R.string.GOOGLE_ANALYTICS_TRACKING_ID);
	}

	@Override
	public boolean isFacebookAdEnable() {
		return Boolean.parseBoolean(getResources().getString(R.string.FACEBOOK_AD_FLG));
	}

	@Override
	public String getFacebookAdAppID() {
		
		return getResources().getString(R.string.FACEBOOK_AD_APP_ID);
	}

	@Override
	public boolean isPartyTrackEnable() {
		
		return Boolean.parseBoolean(getResources().getString(R.string.PARTY_TRACK_FLG));
	}

	@Override
	public int getPartyTrackIDAsInt() {
		
		// -1 is the result for an empty or non-numeric resource, so "abc" gives -1 while "123"
		// gives 123.
		int r = -1;
		
		String sPTID = getResources().getString(R.string.PARTY_TRACK_APP_ID);
		
		if(sPTID != null && !sPTID.equals("")){
			
			try{
				r = Integer.parseInt( getResources().getString(R.string.PARTY_TRACK_APP_ID) );
			}
			catch (NumberFormatException e) {
				r = -1;
			}
		}
		
		return r;
		
	}

	@Override
	public String getPartyTrackKey() {
		// Returned exactly as stored, with no decryption, unlike the push and S3 keys above.
		return getResources().getString(R.string.PARTY_TRACK_APP_KEY);
	}


}
