package com.melraro.android.yubisashi.lib.settings;

import android.content.Context;
import android.util.Base64;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class ServerUrl {

    /**
     * Ends in "?" so getUrlStart can append "lang=..." straight after it.
     */
    public static final String URL_ONLINE_FIRST = "http://www.ubtalk.jp/pr/?";

	public static final String URL_REGIST_MEMBER = "/pr/?lang=";
	public static final String URL_REGIST_NEW_MEMBER = "/regist/?lang=";
	public static final String URL_REGIST_EXIST_MEMBER = "/login/input.html?lang=";
	public static final String URL_MYPAGE = "/mypage/";
	
	
    public static final String URL_OFFLINE_FIRST_EN ="file:///android_asset/en/offline/offline.html";
    public static final String URL_OFFLINE_FIRST_JA ="file:///android_asset/jp/offline/offline.html";
    public static final String URL_EMERGENCY_EN = "file:///android_asset/en/offline/emergency_files/emergency.html";
    public static final String URL_EMERGENCY_JA = "file:///android_asset/jp/offline/emergency_files/emergency.html";

    public static final String URL_CALL_CONTENT = "native://callContent/";
    public static final String URL_GOOGLEMAP_STATIC ="http://maps.googleapis.com/maps/api/staticmap";

    public static final String URL_MAP = "/map/";
    public static final String URL_MAP_WORD = "/map/?word=";
    public static final String GPS_NAVIGATOR = "/map/getNavigator.html";

    public static final String URLPARAM_TAG = "url";
    /**
     * Starts with "&" because it always follows the lang parameter in the built query.
     */
    public static final String APPLICATION_TAG = "&app=";
    public static final String LANG_TAG = "lang=";
    public static final String URL_GOOGLE_APIS_URL_SHORTENER = "https://www.googleapis.com/urlshortener/v1/url";

    
    public static final String URI_CLOSE_BROWSER = "native://closeWebView";
	public static final String URI_RELOAD_BROWSER = "native://reloadWebView";

    public static final String URI_REGIST_USER = "native://callRegistration";
	public static final String URI_TUTORIAL = "http://tt.yubisashi.com/tabee/";
	
	public static final String URI_MARKET = "market://";

    public static String getUrlWith(String target) {
        return "http://tt.yubisashi.com/" + target + "?" + LANG_TAG + Lang.getTerminalLang() + APPLICATION_TAG + SettingManager.GetYubiApplication().getApplicationID();
    }

    public static String getUrlStart() {
        return ServerUrl.URL_ONLINE_FIRST + ServerUrl.LANG_TAG + Lang.getTerminalLang() + ServerUrl.APPLICATION_TAG + SettingManager.GetYubiApplication().getApplicationID();
    }
    /**
     * Only an exact "ja" selects the Japanese page, so any other language code, including other
     * Japanese variants, falls back to English.
     */
    public static String getUrlOfflineStart() {
        if (Lang.getTerminalLang().equals("ja")) {
            return ServerUrl.URL_OFFLINE_FIRST_JA;
        } else {
            return ServerUrl.URL_OFFLINE_FIRST_EN;
        }
    }
    public static final String getReloadUri(){
    	return ServerUrl.URI_RELOAD_BROWSER;
    }
    public static final String getCloseUri(){
    	return ServerUrl.URI_CLOSE_BROWSER;
    }
    

    

    public static String getOfflineUrlEmergency() {
        if (Lang.getTerminalLang().equals("ja")) {
            return ServerUrl.URL_EMERGENCY_JA;
        } else {
            return ServerUrl.URL_EMERGENCY_EN;
        }
    }
    
    public static final String getRegistUserInterface() {
        return ServerUrl.URI_REGIST_USER;
    }
    
    public static final String getMarket() {
        return ServerUrl.URI_MARKET;
    }

    /**
     * Scans the query of pURI for "url" parameters and Base64-decodes the value. If several are
     * present the last one wins. If none is present it returns "".
     */
    public static final String getRegistUserUrl(URI pURI) {
        String tRet = "";

        //パラメータ取得
        List<NameValuePair> tQuery = URLEncodedUtils.parse(pURI, "UTF-8");
        for (NameValuePair tQueryRow : tQuery) {
            if (tQueryRow.getName().equals(URLPARAM_TAG) == true) {
                tRet = new String(Base64.decode(tQueryRow.getValue(), Base64.DEFAULT));
            }
        }

        return tRet;
    }


	public static String getSubDirectory (){
		return "/ub";
	}

	/**
	 * パスからURL生成（会員関連ページはhttps）
	 * @param url_pre
	 * @return
	 */
	public static String getUrl (String url_pre){
		String url = "";
		if(url_pre.equals(URL_MYPAGE)||url_pre.equals(URL_REGIST_NEW_MEMBER)||url_pre.equals(URL_REGIST_EXIST_MEMBER)){
			url = "https://"+ getDomain() + getSubDirectory() + url_pre;
		}else{
			url = "http://"+ getDomain() + getSubDirectory() + url_pre;
		}
		return url;
	}


	/**
	 * 引数リストから文字列成形
	 * @param params
	 * @return
	 */
	public static String getParam(ArrayList<NameValuePair> params){
		String param = "";
		if(params==null){
			return param;
		}
		// Joins pairs as name=value with "&" and URL-encodes them, so [(a,"1"),(b,"x y")] becomes
		// "a=1&b=x+y". A null list yields "".
		param = URLEncodedUtils.format(params, "UTF-8");
		return param;
	}
	
	public static String getUrlOffline(Context ctx){
		// The "pref_key_offline" preference decides which local page is returned: the offline
		// information page when it is on, else the page with Retry.
		if(AppPreferences.getBoolean(ctx, "pref_key_offline")){
			return getUrlOfflineStart();
		}
		return getUrlRetry();
	}
	/**
	 * Unlike getUrlOffline(Context), this ignores the offline preference and always returns the
	 * language-matched retry page.
	 */
	public static String getUrlOffline(){
		String url = "";
		if(Lang.getTerminalLang().equals("ja")){
			url = "file:///android_asset/jp/offline/retry.html";
		} else {
			url = "file:///android_asset/en/offline/retry.html";
		}
		return url;
	}
	
	public static String getDomain(){
		return "www.ubtalk.jp";
	}
	
	public static final String getTutorialUri(){
    	return ServerUrl.URI_TUTORIAL;
    }
	
	private static String getUrlRetry () {
		String url="";
		if(Lang.getTerminalLang().equals("ja")){
			url = "file:///android_asset/jp/offline/retry.html";
		} else {
			url = "file:///android_asset/en/offline/retry.html";
		}
		return url;
	}
}
