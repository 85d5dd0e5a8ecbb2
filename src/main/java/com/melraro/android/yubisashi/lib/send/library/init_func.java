/*
 * Static start-up helpers: a network state check, reading and applying the locale, memory
 * sampling, package version lookup, and query-string pieces for an HTTPS report. init_function
 * first runs memoryChecker, which fills the static appusage fields and stores memory figures and a
 * RunMode flag in the "system_data" preferences. It then reads those fields to build a query of
 * device, language, location-setting and memory values, and sends it on a new background thread.
 * That thread's reply, stream and connection live in static fields shared by every call.
 * makeForceConnection only opens the connection and sets Accept-Language, leaving the method and
 * the reading to the caller.
 */
package com.melraro.android.yubisashi.lib.send.library;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.melraro.android.yubisashi.lib.R;

import im.delight.android.location.SimpleLocation;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class init_func {
	
	/**
	 * Created anew on each init_function call, only to ask whether location is enabled.
	 */
	private static SimpleLocation location;
	
	/**
	 * Written by memoryChecker as strings: percent of memory in use, used megabytes and available
	 * megabytes.
	 */
	static String appusagep;
	static String appusageu;
	static String appusagea;

	static final int BUF_SIZE = 512;
	/**
	 * Written by the background thread in init_function. response is not reset between calls, so
	 * the finally block checks whatever reply was stored last.
	 */
	static String response = null;
	static HttpsURLConnection urlCon = null;
	static InputStream in = null;
	
	/**
	 * Returns 1 when the active network is CONNECTED and 2 when it is VERIFYING_POOR_LINK. It
	 * returns 0 when there is no active network or the network is in any other state.
	 */
	@TargetApi(16)
	public static int net_check(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		int net_result=0;
		if(networkInfo!=null)
		{
			NetworkInfo.DetailedState dStat=networkInfo.getDetailedState();
			if(dStat==NetworkInfo.DetailedState.CONNECTED)
			{			
				net_result=1;
			}
			else if(dStat==NetworkInfo.DetailedState.VERIFYING_POOR_LINK)
			{
				net_result=2;			
			}
		}
		return net_result;
	}
	
	//Applies the current configuration locale as the default locale.
	@SuppressWarnings("deprecation")
	public static void language_set(Context context)
	{
		/** Get an instance of the Locale */
	    Locale myLocale = context.getResources().getConfiguration().locale;

	    /** Set the default locale to the one selected */
	    Locale.setDefault(myLocale);

	    /** Create a new configuration */
	    Configuration config = new Configuration();

	    /** Set the locale of the new configuration */
	    config.locale = myLocale;

	    /** Update the configuration of the resources */
	    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
	
	//Returns the language code of the current configuration locale.
	public static String language_get(Context context)
	{
		String LanguageIs;
		
		/** Get an instance of the Locale */
	    Locale myLocale = context.getResources().getConfiguration().locale;
	    LanguageIs = myLocale.getLanguage();
	    
	    // Chinese locales become region tags: country TW gives zh-tw, CN gives zh-cn, and any
	    // other Chinese country, such as zh_HK, falls back to zh-tw. Other languages return the
	    // bare code, such as ja.
	    if (Locale.CHINESE.toString().equals(LanguageIs) && Locale.TRADITIONAL_CHINESE.getCountry().equals(myLocale.getCountry()) )
	    {
	        LanguageIs = "zh-tw";
	    }
	    else if (Locale.CHINESE.toString().equals(LanguageIs) && Locale.SIMPLIFIED_CHINESE.getCountry().equals(myLocale.getCountry()))
	    {
	        LanguageIs = "zh-cn";
	    }
	    else if(Locale.CHINESE.toString().equals(LanguageIs))
	    {
	        LanguageIs = "zh-tw";
        }
	    
	    return LanguageIs;
	}
	
	/**
	 * Collects device details and starts a background request reporting them, returning at once
	 * without waiting for the reply.
	 */
	public static void init_function(Context context){
		
		// Must run first because it fills appusageu and appusagea, which are read just below.
		memoryChecker(context);
		
		String memory_used;
		String memory_availiable;
		
		memory_used = appusageu;
		memory_availiable = appusagea;
		
		SharedPreferences setting_data;
		setting_data = context.getSharedPreferences("SettingID", Context.MODE_PRIVATE);
		
		final String issure_code = context.getString(R.string.issure_code);
		// Empty when no UUID has been saved in SettingID, in which case the uuid parameter is sent
		// empty.
		final String AppUUID = setting_data.getString("AppUUID", "");
		final String lang = init_func.language_get(context);
		// Model and product are URL-encoded because they may hold spaces; the other values go into
		// the query as they are.
		String MODEL = Uri.encode(Build.MODEL);
		String PRODUCT = Uri.encode(Build.PRODUCT);
		String VERSION_SDK = String.valueOf(Build.VERSION.SDK_INT);
		
		location = new SimpleLocation(context);
		String SettingLocation;
		if (!location.hasLocationEnabled()){SettingLocation = "OFF";}else{SettingLocation = "ON";}
		
		final String init_URL = context.getString(R.string.RESERCH_URL);
		// Parameter starts with ?, and both helpers are called with false so they append
		// &-prefixed pairs. For example: ...&mem_a=512&appid=X&appver=1.0&os=a.
		final String Parameter = "?prefix=" + issure_code + "&uuid=" + AppUUID + "&ver=" + VERSION_SDK +
				"&model=" + MODEL + "&product=" + PRODUCT + "&lang=" + lang + "&loc=" + SettingLocation + 
				"&mem_u=" + memory_used + "&mem_a=" + memory_availiable + 
				GetAppIDParamText(context, false) + GetOSAndVerParamText(context, false);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String HISTORYurl = init_URL + Parameter;
				URL url;
				try {
					url = new URL(HISTORYurl);

					try {

						// lang also serves as the Accept-Language header value.
						urlCon = makeForceConnection(url, lang);

						// POST is set but no body is written, so all data travels in the query
						// string.
						urlCon.setRequestMethod("POST");
						urlCon.setDoOutput(true);
						in = urlCon.getInputStream();

						BufferedReader br = new BufferedReader( new InputStreamReader(in));
                        StringBuffer bufStr = new StringBuffer();

                        String temp;
                        // Lines are joined without separators, so a multi-line reply becomes one
                        // string.
                        while ((temp = br.readLine()) != null) {
                            bufStr.append(temp);
                        }
						response = bufStr.toString();
						
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (KeyManagementException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {

					// Runs even after a failed request. When the first comma-separated field is
					// OK, success is logged; any other value except NG logs failure, and NG logs
					// nothing.
					if (response != null) {

						String[] data = response.split(",", 0);

						if (data.length > 0 && !data[0].equals("NG")) {

							if (data[0].equals("OK")) {
								Log.d("DEBUG", "=====> Reserch access complete!");
							}else{
								Log.d("DEBUG", "=====> Reserch access failed!");
							}

						} else if (data != null
								&& data.length < 3) {
						}
					}
					// Closing here means the stream and connection are released whether or not
					// reading failed.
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
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Take Memory level free or not.
	 * When the memory level is less than 100MB, RunMode will be set "1".
	 * When memory level is more than 100MB, RunMode will be set "0".
	 * 
	 * @param context
	 */
	
	private static void memoryChecker(Context context){

		// Each readUsage call queries the ActivityManager afresh, so the three figures come from
		// separate snapshots.
		Log.e("Memory Checker   : ", "Method start!!");
		
		appusagep = String.valueOf(readUsage(context, "P"));
		appusageu = String.valueOf(readUsage(context, "U"));
		appusagea = String.valueOf(readUsage(context, "A"));
		
		SharedPreferences system_data;
		system_data = context.getSharedPreferences("system_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = system_data.edit();
		editor.putString("MemUsed", appusageu);
		editor.putString("MemAvailable", appusagea);
		// RunMode is 1 below 100 MB available: 80 gives 1, while 100 gives 0. parseInt works
		// because the available branch of readUsage returns a whole number.
		if (Integer.parseInt(appusagea) < 100){
			editor.putInt("RunMode", 1);
			Log.e("RunMode : 1 : ", appusagea);
		} else {
			editor.putInt("RunMode", 0);
			Log.e("RunMode : 0 : ", appusagea);
		}
		
		// commit writes synchronously, so RunMode is stored before init_function reads the fields.
		editor.commit();
	}
	
	//Get memory information
	@TargetApi(16)
	private static String readUsage(Context context, String param) {
	    // Works in whole megabytes, because integer division truncates; for example, 3,000,000,000
	    // bytes total gives 2861.
	    double a;
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    long availableMegs = mi.availMem / 1048576L;
	    long totalMegs = mi.totalMem / 1048576L;
	    // Percent in use from the truncated megabyte figures; for example, 1000 available of 4000
	    // total gives 75.0.
	    a = 100.0 - 100.0 * availableMegs / totalMegs;
	    // Compares references with ==, so only the literals "P" and "U" written in this class
	    // match. Any other string, even an equal one built at runtime, falls to the
	    // available-megabytes branch.
	    if(param == "P"){
	    	return String.valueOf(a);
	    }else if(param == "U"){
	    	// Subtracts in bytes before converting, so the result can differ by one from total
	    	// megabytes minus available megabytes.
	    	long usedMegs = mi.totalMem - mi.availMem;
	    	return String.valueOf(usedMegs / 1048576L);
	    }else{
	    	return String.valueOf(availableMegs);
	    }
	}
	
	/**
	 * Returns ?appid=<AppID> when _is_top is true, otherwise &appid=<AppID>, for placing first or
	 * later in a query.
	 */
	public static String GetAppIDParamText(Context _context, boolean _is_top)
	{
		String AppIDText = "appid=";
		String AppID = _context.getString(R.string.AppID);
		
		String top;
		if(_is_top == true){
			top = "?";
		}else{
			top = "&";
		}			
		
		return top + AppIDText + AppID;
	}
	
	/**
	 * Gives, for example, &appver=1.2&os=a; the os pair is always appended last with its own &.
	 */
	public static String GetOSAndVerParamText(Context _context, boolean _is_top)
	{
		String OSText = "&os=a";
		String VerText = "appver=";
		String top;
		
		if(_is_top == true){
			top = "?";
		}else{
			top = "&";
		}			
		
		return top + VerText + getVersionName(_context) + OSText;
	}
		
	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = 0;
		try {
			String pname = context.getPackageName();
		    PackageInfo packageInfo = packageManager.getPackageInfo(pname,0);
		    versionCode = packageInfo.versionCode;
		}
		catch(PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return versionCode;
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		try {
			String pname = context.getPackageName();
		    PackageInfo packageInfo = packageManager.getPackageInfo(pname,0);
		    versionName = packageInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		return versionName;
	}
	
	/**
	 * Resolves the language from the context and delegates to the String overload.
	 */
	public static HttpsURLConnection makeForceConnection(URL _url, Context _context) throws IOException, NoSuchAlgorithmException, KeyManagementException
	{		
		String lang = language_get(_context);
		
		return makeForceConnection(_url, lang);
	}
	
	/**
	 * openConnection does not connect yet; the cast throws ClassCastException for a non-https URL.
	 */
	public static HttpsURLConnection makeForceConnection(URL _url, String _lang) throws IOException, NoSuchAlgorithmException, KeyManagementException
	{		
		HttpsURLConnection connection = (HttpsURLConnection) _url.openConnection();
		
		connection.setRequestProperty("Accept-Language",  _lang);
		
		return connection;
	}
	
	
}
