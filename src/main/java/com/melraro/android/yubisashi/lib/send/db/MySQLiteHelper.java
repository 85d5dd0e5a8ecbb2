/*
 * Opens the DSinfo.db file and creates its single table, DStable. The column name constants are
 * shared with LocationDataSource, which reads rows by position, so the column order here must
 * match LOC_DATA_INDEX.
 */
package com.melraro.android.yubisashi.lib.send.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_DS = "DStable";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_DS_NAME = "DSName";
	public static final String COLUMN_DS_TXT = "DSText";
	public static final String COLUMN_DS_TXTJP = "DSTextJP";
    public static final String COLUMN_DS_LAT = "DSLat";
    public static final String COLUMN_DS_LON = "DSLon";
    public static final String COLUMN_DS_DIS = "DSDis";
    public static final String COLUMN_DS_TIMESTAMP = "DSTimestamp";
    public static final String COLUMN_DS_DIR = "DSDir"; 
    public static final String COLUMN_DS_FLG = "DSFlg";   
	

	private static final String DATABASE_NAME = "DSinfo.db";
	/**
	 * Raising this makes onUpgrade run on the next open, which drops the table.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_DS
			+ " ( \t" 
			+ COLUMN_ID + " integer primary key autoincrement,"
			+ COLUMN_DS_NAME + " text not null, "
            + COLUMN_DS_TXT + " text not null, "            
            + COLUMN_DS_TXTJP + " text not null, "
            + COLUMN_DS_LAT + ", "
            + COLUMN_DS_LON + ", "
            + COLUMN_DS_DIS + ", "
            + COLUMN_DS_TIMESTAMP + ", "
            + COLUMN_DS_DIR + ", "            
            + COLUMN_DS_FLG + ");";


	/**
	 * The database is created or opened lazily, on the first getWritableDatabase call.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// DSName, DSText and DSTextJP are NOT NULL, so an insert with null in any of them fails.
		// The other columns have no declared type and keep the strings as given.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Every stored row is lost here; the table is rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DS);
		onCreate(db);
	}

}
