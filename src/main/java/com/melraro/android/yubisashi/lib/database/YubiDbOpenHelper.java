/*
 * Creates the registry's two tables, content_book and notes, when the database file is first made,
 * at version 1. The nested row classes carry query results back from YubiDbManager.
 */
package com.melraro.android.yubisashi.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's registry database: the downloaded books (content_book) and the memo notes.
 */
public class YubiDbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "yubisashi.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Both statements say IF NOT EXISTS, so YubiDbManager.checkNotesTable can rerun CREATE_NOTES
	 * on an existing database.
	 */
	static final String CREATE_CONTENT_BOOK = "CREATE TABLE IF NOT EXISTS content_book ("
			+ "id integer primary key autoincrement, content_key text not null, lang text, "
			+ "title text, url_scheme text, download_flg text);";
	static final String CREATE_NOTES = "CREATE TABLE IF NOT EXISTS notes ("
			+ "id integer primary key autoincrement, title text, body text, modified text);";

	public YubiDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CONTENT_BOOK);
		db.execSQL(CREATE_NOTES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** One row of content_book. */
	public static class db_content_book {
		/**
		 * Autoincrement primary key; BookshelfFragment compares it with the stored content book id
		 * to detect the app's own book.
		 */
		public int id;
		public String content_key;
		public String lang;
		public String title;
		public String url_scheme;
		public String download_flg;
	}

	/** One book of the bookshelf list. */
	public static class db_bookshelf_list {
		public int id;
		public String title;
	}

	/** One row of notes. */
	public static class db_notes_list {
		public int id;
		public String title;
		public String body;
		public String modified;
	}
}
