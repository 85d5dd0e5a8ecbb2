/*
 * Reads and writes the DStable rows through MySQLiteHelper and maps each cursor row to a
 * LocationData. open() must be called before any query, because the database field stays null
 * until then. Most lookups turn a row into text with LocationData.toString and split it on "||".
 * They then pick fields by position and choose the Japanese or the other text from the default
 * locale.
 */
package com.melraro.android.yubisashi.lib.send.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melraro.android.yubisashi.lib.MainActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationDataSource {
 
	/**
	 * Column positions in the order of allColumns and of the CREATE TABLE statement.
	 * cursorToLocationData reads by these positions. They are offset by one from the split indexes
	 * of LocationData.toString, which omits the id.
	 */
	public enum LOC_DATA_INDEX
	{			
		ID			(0),
		NAME		(1),
		TXT			(2),
		TXT_JP		(3),
		LAT			(4),
		LON			(5),
		DIS			(6),
		TIMESTAMP	(7),
		DIR			(8),
		FLG			(9);
		
		
		private final int id;
	    LOC_DATA_INDEX(int id) { this.id = id; }
	    public int GetInt() { return id; }			
	}
	
  // Database fields
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  /**
   * The order must match LOC_DATA_INDEX, since queries using this array are read back by position.
   */
  private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
		  MySQLiteHelper.COLUMN_DS_NAME,
          MySQLiteHelper.COLUMN_DS_TXT,
          MySQLiteHelper.COLUMN_DS_TXTJP,
          MySQLiteHelper.COLUMN_DS_LAT,
          MySQLiteHelper.COLUMN_DS_LON,
      	  MySQLiteHelper.COLUMN_DS_DIS,
          MySQLiteHelper.COLUMN_DS_TIMESTAMP,
          MySQLiteHelper.COLUMN_DS_DIR,
          MySQLiteHelper.COLUMN_DS_FLG
          };

  public LocationDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  /**
   * Opens or creates the database file. MySQLiteHelper.onCreate runs on the first open.
   */
  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  /**
   * Overwrites every column of the rows whose DSName equals ds_name, then returns the first such
   * row read back. The name must already exist. lat, lon and dis must be non-null, because
   * toString is called on them.
   */
  public LocationData updateLocationData(String ds_name, String ds_text, String ds_text_jp, BigDecimal lat, BigDecimal lon, BigDecimal dis, String timestamp, String dir, String flg) {
    ContentValues values = new ContentValues();
    values.put(MySQLiteHelper.COLUMN_DS_NAME, ds_name);
    values.put(MySQLiteHelper.COLUMN_DS_TXT, ds_text);
    values.put(MySQLiteHelper.COLUMN_DS_TXTJP, ds_text_jp);
    values.put(MySQLiteHelper.COLUMN_DS_LAT, lat.toString());
    values.put(MySQLiteHelper.COLUMN_DS_LON, lon.toString());
    values.put(MySQLiteHelper.COLUMN_DS_DIS, dis.toString());
    values.put(MySQLiteHelper.COLUMN_DS_TIMESTAMP, timestamp);
    values.put(MySQLiteHelper.COLUMN_DS_DIR, dir);
    values.put(MySQLiteHelper.COLUMN_DS_FLG, flg);	
	  
    // Which row to update, based on the name
    String selection = MySQLiteHelper.COLUMN_DS_NAME + " = ?";
    String[] selectionArgs = { ds_name };
    
    database.update(MySQLiteHelper.TABLE_DS,
        values,
        selection,
        selectionArgs);
    
    // The same name filter is reused, so the result reflects the values just written.
    Cursor cursor = database.query(MySQLiteHelper.TABLE_DS,
        allColumns, selection, selectionArgs,
        null, null, null);

    cursor.moveToFirst();
    LocationData newLocationData = cursorToLocationData(cursor);
    cursor.close();
    return newLocationData;  
  }
    
  /**
   * Inserts a new row without checking for an existing name, so repeated calls can leave several
   * rows with one DSName.
   */
  public LocationData createLocationData(String ds_name, String ds_text, String ds_text_jp, BigDecimal lat, BigDecimal lon, BigDecimal dis, String timestamp, String dir, String flg) {
    ContentValues values = new ContentValues();
    values.put(MySQLiteHelper.COLUMN_DS_NAME, ds_name);
    values.put(MySQLiteHelper.COLUMN_DS_TXT, ds_text);
    values.put(MySQLiteHelper.COLUMN_DS_TXTJP, ds_text_jp);
    values.put(MySQLiteHelper.COLUMN_DS_LAT, lat.toString());
    values.put(MySQLiteHelper.COLUMN_DS_LON, lon.toString());
    values.put(MySQLiteHelper.COLUMN_DS_DIS, dis.toString());
    values.put(MySQLiteHelper.COLUMN_DS_TIMESTAMP, timestamp);
    values.put(MySQLiteHelper.COLUMN_DS_DIR, dir);
    values.put(MySQLiteHelper.COLUMN_DS_FLG, flg);	

    // SQLiteDatabase.insert returns the new row id, or -1 on failure. That value is then used to
    // read the row back.
    long insertId = database.insert(MySQLiteHelper.TABLE_DS, null,
        values);
    
    Cursor cursor = database.query(MySQLiteHelper.TABLE_DS,
        allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
        null, null, null);
    
    cursor.moveToFirst();
    LocationData newLocationData = cursorToLocationData(cursor);
    cursor.close();
    return newLocationData;
  }

  /**
   * TargetApi(16) covers the three-argument rawQuery with a CancellationSignal. Returns one
   * display text per row, in table order.
   */
  @TargetApi(16)
public ArrayList<String> getDsList(){	  
	  Log.d("DEBUG","database is null : " + (database==null));
	  Cursor cursor = database.rawQuery("SELECT * FROM DStable", null, null);
	  Log.d("DEBUG","cursor count : " + cursor.getCount() );
	  cursor.moveToFirst();
	  int max_count = cursor.getCount();
	  LocationData newDsData;
	  ArrayList<String> fileList = new ArrayList<String>();
	  String[] dsNameSplit = null;
	  /* for Localization */
	  Locale locale = Locale.getDefault();
	  
	  for(int count=0; count < max_count; count++){
		  //get Current Cursor
		  newDsData = cursorToLocationData(cursor);
		  Log.d("YUBISHASHI","newDsData is null : " + newDsData);
		  // Split on the "||" separator: "a||||c" gives [a, , c], so an empty field keeps
		  // the positions of the later ones.
		  dsNameSplit = String.valueOf(newDsData).split("\\|\\|");  
		  
		  // Only an exact ja_JP default locale picks DSTextJP (split index 2). Plain "ja" or any
		  // other locale picks DSText (index 1).
		  if(locale.equals(Locale.JAPAN)){
			    fileList.add(dsNameSplit[2]); 
		  }else{
			    fileList.add(dsNameSplit[1]);
		  }
		    cursor.moveToNext();
	  }  
	  cursor.close();
	  return fileList;
  } 

/**
 * Like getDsList, but keeps only rows whose flag equals "0". split drops trailing empty strings,
 * so index 8 exists only when the flag is non-empty.
 */
@TargetApi(16)
	  public ArrayList<String> getDsList_offline(){	  
		  //DSFlg = 0のままのものを取得
		  Cursor cursor = database.rawQuery("SELECT * FROM DStable", null, null);
		  cursor.moveToFirst();
		  int max_count = cursor.getCount();
		  LocationData newDsData;
		  ArrayList<String> fileList = new ArrayList<String>();
		  String[] dsNameSplit = null;
		  Locale locale = Locale.getDefault();
		  
		  for(int count=0; count < max_count; count++){
			  newDsData = cursorToLocationData(cursor);
			    dsNameSplit = String.valueOf(newDsData).split("\\|\\|"); 
			    if(dsNameSplit[8].equals("0")){
				    if(locale.equals(Locale.JAPAN))
				    	fileList.add(dsNameSplit[2]);
				    else
				    	fileList.add(dsNameSplit[1]);
			    }
			    cursor.moveToNext();
	  }
	  cursor.close();
	  return fileList; 
  }

  	@TargetApi(16)
  	  public ArrayList<String> getDsListforCheck(){	  
  		  Cursor cursor = database.rawQuery("SELECT * FROM DStable", null, null);
  		  cursor.moveToFirst();
  		  int max_count = cursor.getCount();
  		  LocationData newDsData;
  		  ArrayList<String> fileList = new ArrayList<String>();
  		  String[] dsNameSplit = null;
  		  
  		  for(int count=0; count < max_count; count++){
  			  newDsData = cursorToLocationData(cursor);
  			    // Each entry is "DSName||DSTimestamp" and does not depend on the locale.
  			    dsNameSplit = String.valueOf(newDsData).split("\\|\\|"); 
  			    //File name(DSName) + Timestamp
  				fileList.add(dsNameSplit[0] + "||" + dsNameSplit[6]);
 			    cursor.moveToNext();
  	  }
  	  cursor.close();
  	  return fileList; 
    }
  	
	/**
	 * Inverse of getDsList: maps a displayed text back to its DSName. It searches DSTextJP under
	 * the ja_JP locale and DSText otherwise. The text must exist, since the first matching row is
	 * read without checking the count.
	 */
	@TargetApi(16)
	public String searchDsName(String DSName){
		String returnfile;
		LocationData newDsData;
		String[] dsNameSplit = null;
		Locale locale = Locale.getDefault();
		if(locale.equals(Locale.JAPAN)){
			Cursor cursor = database.rawQuery("SELECT * FROM DStable WHERE DSTextJP = ?", new String[] { DSName }, null);
			cursor.moveToFirst();
			newDsData = cursorToLocationData(cursor);
			dsNameSplit = String.valueOf(newDsData).split("\\|\\|");
			Log.i("PERIMETER: ", "NOW SELECTING IS : " +dsNameSplit[1]+" : "+dsNameSplit[2]);		
			  
			cursor.close();
		}else{
			Cursor cursor = database.rawQuery("SELECT * FROM DStable WHERE DSText = ?", new String[] { DSName }, null);
			cursor.moveToFirst();
			newDsData = cursorToLocationData(cursor);
			dsNameSplit = String.valueOf(newDsData).split("\\|\\|");
			Log.i("PERIMETER: ", "NOW SELECTING IS : " +dsNameSplit[1]+" : "+dsNameSplit[2]);		
			  
			cursor.close();
		}
		// Split index 0 is DSName.
		returnfile = dsNameSplit[0];
		
		return returnfile;	
	}

  /**
   * Returns the first row whose stored lat and lon start with the given values cut to 3 decimals,
   * or null if none does. Stored values need at least three decimals to match: "35.6" is not
   * matched by "35.600%".
   */
  @TargetApi(16)
public LocationData getDsDataLoc(BigDecimal lat, BigDecimal lon){
	  LocationData newDsData = null;
	  String[] dsNameSplit = null;
    
	  // Both coordinates are cut to 3 decimals and used as text prefixes. For example, lat
	  // 35.68123 becomes "35.681%", which matches a stored "35.6812", and -33.86881 becomes
	  // "-33.868%".
	  Cursor cursor = database.rawQuery("SELECT * FROM DStable WHERE DSLat LIKE '" + lat.setScale(3, BigDecimal.ROUND_DOWN) +"%' AND DSLon LIKE '" + lon.setScale(3, BigDecimal.ROUND_DOWN) + "%';", null, null);
	  Log.i("LD getDsName: ", lat.setScale(3, BigDecimal.ROUND_DOWN)+"||"+lon.setScale(3, BigDecimal.ROUND_DOWN));
	  if (cursor.getCount() > 0)
	  {
		  cursor.moveToFirst();
		  newDsData = cursorToLocationData(cursor);
	    dsNameSplit = String.valueOf(newDsData).split("\\|\\|");
	    MainActivity as = new MainActivity();
	    // Compares MainActivity.distance to the stored DSDis radius, using the inputs floored to 6
	    // decimals, e.g. 35.68123 becomes 35.681230. The result only chooses the log line: the row
	    // is returned either way, and only the first match is checked.
	    if (as.distance(lat.setScale(6,BigDecimal.ROUND_FLOOR).doubleValue(), lon.setScale(6,BigDecimal.ROUND_FLOOR).doubleValue(),Double.parseDouble(dsNameSplit[3]),Double.parseDouble(dsNameSplit[4])) < Double.parseDouble(dsNameSplit[5])){   	
	      Log.i("PERIMETER: ", "NOW ENTERING " +dsNameSplit[2]);
	    }else{
	    	cursor.moveToNext();
		}
	  }
	  cursor.close();
	  return newDsData;
  }
	  
  /**
   * Returns the first row with this exact DSName, or null when there is none.
   */
  @TargetApi(16)
  public LocationData getDsDataName(String ds_name) {
	  LocationData newDsData = null;
	  String[] dsNameSplit = null;
	  
	  Cursor cursor = database.rawQuery("SELECT * FROM DStable WHERE DSName = ?;", new String[] { ds_name }, null);	  
	  if (cursor.getCount() > 0) {
	      cursor.moveToFirst();
		    newDsData = cursorToLocationData(cursor);
		    dsNameSplit = String.valueOf(newDsData).split("\\|\\|");
		    Log.i("PERIMETER: ", "NOW ENTERING " +dsNameSplit[2]);
		}
	  cursor.close();
	 
    return newDsData;
  }
  /**
   * Changes only DSFlg in effect. DSName is written back with its own value, and every row with
   * that name is updated.
   */
  public void updateDsStatusName(String ds_name, String flg) {
    
    ContentValues values = new ContentValues();
    values.put(MySQLiteHelper.COLUMN_DS_NAME, ds_name);
    values.put(MySQLiteHelper.COLUMN_DS_FLG, flg);

    // Which row to update, based on the name
    String selection = MySQLiteHelper.COLUMN_DS_NAME + " = ?";
    String[] selectionArgs = { ds_name };
    
    database.update(MySQLiteHelper.TABLE_DS,
        values,
        selection,
        selectionArgs);
  }

  /**
   * Deletes by row id only. The other fields of the object are ignored.
   */
  public void deleteLocationData(LocationData comment) {
    long id = comment.getId();
    System.out.println("LocationData deleted with id: " + id);
    database.delete(MySQLiteHelper.TABLE_DS, MySQLiteHelper.COLUMN_ID
        + " = " + id, null);
  }

  /**
   * A null where clause deletes every row of the table.
   */
  public void clearLocationData() {
    System.out.println("LocationData deleted ALL!");
    database.delete(MySQLiteHelper.TABLE_DS, null, null);
  }

  /**
   * Returns an empty list for an empty table, because isAfterLast is already true after
   * moveToFirst.
   */
  public List<LocationData> getAllLocationDatas() {
    List<LocationData> comments = new ArrayList<LocationData>();

    Cursor cursor = database.query(MySQLiteHelper.TABLE_DS,
        allColumns, null, null, null, null, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      LocationData comment = cursorToLocationData(cursor);
      comments.add(comment);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return comments;
  }

  /**
   * The cursor must sit on a row and have its columns in LOC_DATA_INDEX order. Both allColumns
   * queries and "SELECT *" meet this, since the table was created in that order.
   */
  private LocationData cursorToLocationData(Cursor cursor) {
    LocationData comment = new LocationData();
    comment.setId(cursor.getLong(LOC_DATA_INDEX.ID.GetInt()));
    comment.setDsName(cursor.getString(LOC_DATA_INDEX.NAME.GetInt()));
    comment.setDsText(cursor.getString(LOC_DATA_INDEX.TXT.GetInt()));
    comment.setDsTextJP(cursor.getString(LOC_DATA_INDEX.TXT_JP.GetInt()));
    comment.setDsLat(cursor.getString(LOC_DATA_INDEX.LAT.GetInt()));
    comment.setDsLon(cursor.getString(LOC_DATA_INDEX.LON.GetInt()));
    comment.setDsDis(cursor.getString(LOC_DATA_INDEX.DIS.GetInt()));
    comment.setDsTimestamp(cursor.getString(LOC_DATA_INDEX.TIMESTAMP.GetInt()));
    comment.setDsDir(cursor.getString(LOC_DATA_INDEX.DIR.GetInt()));
    comment.setDsFlg(cursor.getString(LOC_DATA_INDEX.FLG.GetInt()));

    return comment;
  }}
