/*
 * Typed getters and setters over the app's default SharedPreferences; the tag accessors take their
 * Context from SettingManager.GetContext(). Keys are the names of four enums grouped by value
 * type, and each accessor pairs one tag with the matching putX or getX. Unset keys read as an
 * empty string, 0, false, or the epoch for dates stored as long milliseconds. Every put commits
 * synchronously on its own editor, and deleteAllData resets every tag to its default and then
 * writes a few keys that are outside the enums.
 */
package com.melraro.android.yubisashi.lib.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class AppPreferences {

	public static final String PREF_KEY_OFFLINE = "pref_key_offline";

	/**
	 * Returns 0 when no page has been stored or after deleteAllData.
	 */
	public static int GetLastViewPage()
	{
		return getInt(SettingManager.GetContext(), IntegerTags.last_view_page.name());
	}
	
	public static void SetLastViewPage(int _value)
	{
		putInt(SettingManager.GetContext(), IntegerTags.last_view_page.name(), _value);
	}

	public static int GetLastContentBookId()
	{
		return getInt(SettingManager.GetContext(), IntegerTags.last_content_book_id.name());
	}
	
	public static void SetLastContentBookId(int _value)
	{
		putInt(SettingManager.GetContext(), IntegerTags.last_content_book_id.name(), _value);
	}
	
	/**
	 * Reads false until SetFirstBoot(true) is called, and false again after deleteAllData.
	 */
	public static boolean isFirstBoot()
	{
		return getBoolean(SettingManager.GetContext(), BooleanTags.app_first.name());
	}
	
	public static void SetFirstBoot(boolean _value)
	{
		putBoolean(SettingManager.GetContext(), BooleanTags.app_first.name(), _value);
	}

	/**
	 * Returns an empty string when no member id is stored, so an unset id and a stored empty one
	 * look the same.
	 */
	public static String GetMemberId()
	{
		return getString(SettingManager.GetContext(), StringTags.member_id.name());
	}
	
	public static void SetMemberId(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.member_id.name(), _value);
	}
	
	public static String GetProfileLang()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_lang.name());
	}
	
	public static void SetProfileLang(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_lang.name(), _value);
	}
	
	public static String GetProfileStatus()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_status.name());
	}
	
	public static void SetProfileStatus(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_status.name(), _value);
	}
	
	public static String GetProfileImage()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_image.name());
	}
	
	public static void SetProfileImage(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_image.name(), _value);
	}
	
	public static String GetProfileHomeTown()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_hometown.name());
	}
	
	public static void SetProfileHomeTown(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_hometown.name(), _value);
	}
	
	public static String GetProfileNickName()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_nickname.name());
	}
	
	public static void SetProfileNickName(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_nickname.name(), _value);
	}
	
	public static String GetProfileAddress()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_address.name());
	}
	
	public static void SetProfileAddress(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_address.name(), _value);
	}
	
	public static String GetProfileSex()
	{
		return getString(SettingManager.GetContext(), StringTags.profile_sex.name());
	}
	
	public static void SetProfileSex(String _value)
	{
		putString(SettingManager.GetContext(), StringTags.profile_sex.name(), _value);
	}
	
	
	/**
	 * Unset or reset values give new Date(0), the epoch.
	 */
	public static Date GetContentLastModified()
	{
		return new Date(getLong(SettingManager.GetContext(), LongTags.contents_last_modified.name()));
	}
	
	public static void SetContentLastModified(Date _value)
	{
		// Stored as epoch milliseconds; a null _value throws NullPointerException.
		putLong(SettingManager.GetContext(), LongTags.contents_last_modified.name(), _value.getTime());
	}
	
	public static long GetContentLength()
	{
		return getLong(SettingManager.GetContext(), LongTags.contents_size.name());
	}
	
	public static void SetContentLength(long _value)
	{
		putLong(SettingManager.GetContext(), LongTags.contents_size.name(), _value);
	}
	
	public static boolean isContentsDownloded()
	{
		return getBoolean(SettingManager.GetContext(), BooleanTags.contents_downloaded.name());
	}
	
	public static void SetContentsDownloded(boolean _value)
	{
		putBoolean(SettingManager.GetContext(), BooleanTags.contents_downloaded.name(), _value);
	}

	/**
	 * Overwrites keys rather than removing them, so each tag stays present with its type's
	 * default; for example, contents_size becomes 0 and member_id becomes an empty string. Each
	 * put commits separately, so the reset is many small writes, not one atomic one.
	 */
	public static void deleteAllData()
	{
		Context context = SettingManager.GetContext();
		
		for(BooleanTags tag : BooleanTags.values())
		{
			putBoolean(context, tag.name(), false);
		}

		for(IntegerTags tag : IntegerTags.values())
		{
			putInt(context, tag.name(), 0);
		}
		
		for(StringTags tag : StringTags.values())
		{
			putString(context, tag.name(), "");
		}	
		
		for(LongTags tag : LongTags.values())
		{
			putLong(context, tag.name(), 0);
		}
		
		// These keys lie outside the enums and get their own values. readout_expand and
		// readout_tap become true, unlike the false that getBoolean returns for an unset key.
		AppPreferences.putBoolean(context, "readout_expand", true);
		AppPreferences.putBoolean(context, "readout_tap", true);
		AppPreferences.putBoolean(context, "charge", false);
		AppPreferences.putBoolean(context, "dbup", false);
		AppPreferences.putString(context, "sound", "");
	}

	/**
	 * put String
	 * @param _context the Context
	 * @param _key the key
	 * @param _value the value
	 */
	static public void putString( Context _context, String _key, String _value ){
		
		// Each put makes one editor per call, and commit blocks until the value is written, so the
		// next read sees it at once.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		SharedPreferences.Editor e = pref.edit();
		e.putString( _key, _value );
		e.commit();
		
	}
	
	/**
	 * put Integer
	 * @param _context the Context
	 * @param _key the key
	 * @param _value the value
	 */
	static public void putInt( Context _context, String _key, int _value ){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		SharedPreferences.Editor e = pref.edit();
		e.putInt( _key, _value );
		e.commit();
		
	}
	
	/**
	 * put Long
	 * @param _context the Context
	 * @param _key the key
	 * @param _value the value
	 */
	static private void putLong( Context _context, String _key, long _value ){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		SharedPreferences.Editor e = pref.edit();
		e.putLong( _key, _value );
		e.commit();
		
	}
	
	/**
	 * put Boolean
	 * @param _context the Context
	 * @param _key the key
	 * @param _value the value
	 */
	static public void putBoolean( Context _context, String _key, Boolean _value ){
		
		// _value is a Boolean, so passing null throws NullPointerException when it is unboxed.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean( _key, _value );
		e.commit();
		
	}
	
	/**
	 * get String
	 * @param _context the Context
	 * @param _key the key
	 * @return the value
	 */
	static public String getString( Context _context, String _key ){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		// An empty string is the default, so a missing key and a stored empty string read the
		// same.
		return pref.getString( _key, "" );
		
	}
	
	/**
	 * get Integer
	 * @param _context the Context
	 * @param _key the key
	 * @return the value
	 */
	static public int getInt( Context _context, String _key ){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		// A missing key reads as 0.
		return pref.getInt( _key, 0 );
		
	}
	
	/**
	 * get Long
	 * @param _context the Context
	 * @param _key the key
	 * @return the value
	 */
	static private long getLong( Context _context, String _key ){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		return pref.getLong( _key, 0 );
		
	}
	
	/**
	 * get Boolean
	 * @param _context the Context
	 * @param _key the key
	 * @return the value
	 */
	static public Boolean getBoolean( Context _context, String _key ){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( _context );
		// A missing key reads as false; the boolean tag accessors unbox this result.
		return pref.getBoolean( _key, false );
		
	}
	

	/**
	 * Each constant's name() is its preference key, and deleteAllData loops over values(), so
	 * adding a constant also adds it to the reset.
	 */
	public enum StringTags
	{
		member_id,
		profile_lang,
		profile_status,
		profile_image,
		profile_hometown,
		profile_nickname,
		profile_address,
		profile_sex
	}

	public enum IntegerTags
	{
		last_content_book_id,
		last_view_page,
		action_bar_height,
		basic_menu_height,
		yubi_content_book_id
	}

	/**
	 * These keys are written with putLong, so reading one through getInt would throw
	 * ClassCastException.
	 */
	public enum LongTags
	{
		contents_last_modified,
		contents_size,
		yubisashi_xml_modified
	}

	public enum BooleanTags
	{
		app_first,
		contents_downloaded,
		bookshelf_initial_display_flg
	}

	/**
	 * Returns 0 until a height has been stored.
	 */
	public static int GetActionBarHeight()
	{
		return getInt(SettingManager.GetContext(),
				IntegerTags.action_bar_height.name());
	}

	public static void SetActionBarHeight(int _value)
	{
		putInt(SettingManager.GetContext(), IntegerTags.action_bar_height.name(),
				_value);
	}
	public static boolean isBookshelfInitialDisplayFlg()
	{
		return getBoolean(SettingManager.GetContext(), BooleanTags.bookshelf_initial_display_flg.name());
	}
	
	public static void SetBookshelfInitialDisplayFlg(boolean _value)
	{
		putBoolean(SettingManager.GetContext(), BooleanTags.bookshelf_initial_display_flg.name(), _value);
	}
	
	public static int GetBasicMenuHeight() {
		return getInt(SettingManager.GetContext(),
				IntegerTags.basic_menu_height.name());
	}

	public static void SetBasicMenuHeight(int _value) {
		putInt(SettingManager.GetContext(),
				IntegerTags.basic_menu_height.name(), _value);
	}

	/**
	 * Returns new Date(0) when unset, like GetContentLastModified.
	 */
	public static Date GetYubisashiXmlLastModified()
	{
		return new Date(getLong(SettingManager.GetContext(),
				LongTags.yubisashi_xml_modified.name()));
	}

	public static void SetYubisashiXmlLastModified(Date _value)
	{
		putLong(SettingManager.GetContext(),
				LongTags.yubisashi_xml_modified.name(), _value.getTime());

	}

	public static int GetYubiContentBookId() {
		return getInt(SettingManager.GetContext(),
				IntegerTags.yubi_content_book_id.name());
	}

	public static void SetYubiContentBookId(int _value) {
		putInt(SettingManager.GetContext(),
				IntegerTags.yubi_content_book_id.name(), _value);
	}
}
