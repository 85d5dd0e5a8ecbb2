/*
 * Opens the registry database writable when constructed and keeps that one connection for the
 * object's life; every method reads or writes through it, and close() releases the helper. Books
 * are keyed by content_key, so setContentBook updates an existing row rather than adding a second
 * one. Each note carries a modified text that getNow formats.
 */
package com.melraro.android.yubisashi.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the registry database (YubiDbOpenHelper). close() after use.
 */
public class YubiDbManager {

	private YubiDbOpenHelper mHelper;
	private SQLiteDatabase mDb;

	public YubiDbManager(Context context) {
		mHelper = new YubiDbOpenHelper(context);
		// The writable database serves both reads and writes; on the first run the helper's
		// onCreate also creates the tables here.
		mDb = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
	}

	/**
	 * The downloaded books, from the given position of the list on.
	 */
	public List<YubiDbOpenHelper.db_bookshelf_list> getAllContentBookForBookShelfItemList(int start) {
		List<YubiDbOpenHelper.db_bookshelf_list> list = new ArrayList<YubiDbOpenHelper.db_bookshelf_list>();
		// LIMIT -1 means no limit in SQLite, so OFFSET skips the first start rows and returns all
		// the rest; with five books, start 2 gives the third to fifth books in id order.
		Cursor c = mDb.rawQuery("SELECT id, title FROM content_book ORDER BY id LIMIT -1 OFFSET ?",
				new String[] { String.valueOf(start) });
		while (c.moveToNext()) {
			YubiDbOpenHelper.db_bookshelf_list row = new YubiDbOpenHelper.db_bookshelf_list();
			row.id = c.getInt(0);
			row.title = c.getString(1);
			list.add(row);
		}
		c.close();
		return list;
	}

	public YubiDbOpenHelper.db_content_book getOneContentBook(int id) {
		return getContentBook("id = ?", String.valueOf(id));
	}

	/**
	 * Returns only the first matching row, or null when none matches; the one argument fills the
	 * single ? in where.
	 */
	YubiDbOpenHelper.db_content_book getContentBook(String where, String arg) {
		YubiDbOpenHelper.db_content_book row = null;
		Cursor c = mDb.query("content_book", new String[] { "id", "content_key", "lang", "title", "url_scheme", "download_flg" },
				where, new String[] { arg }, null, null, null);
		if (c.moveToFirst()) {
			row = new YubiDbOpenHelper.db_content_book();
			row.id = c.getInt(0);
			row.content_key = c.getString(1);
			row.lang = c.getString(2);
			row.title = c.getString(3);
			row.url_scheme = c.getString(4);
			row.download_flg = c.getString(5);
		}
		c.close();
		return row;
	}

	/**
	 * Registers a downloaded book, or updates the row of the same key; returns its id.
	 */
	public int setContentBook(ContentValues values) {
		// A null row means the key is new: insert returns the new row id cast to int, or -1 when
		// the insert fails.
		YubiDbOpenHelper.db_content_book row = getContentBook("content_key = ?", values.getAsString("content_key"));
		if (row == null) {
			return (int) mDb.insert("content_book", null, values);
		}
		setUpdate("content_book", values, "id = ?", new String[] { String.valueOf(row.id) });
		return row.id;
	}

	public void setDeleteContentBookById(int id) {
		mDb.delete("content_book", "id = ?", new String[] { String.valueOf(id) });
	}

	public int setUpdate(String table, ContentValues values, String where, String[] whereArgs) {
		return mDb.update(table, values, where, whereArgs);
	}

	/**
	 * メモのテーブルがなければ作成する
	 */
	public void checkNotesTable() {
		// CREATE TABLE IF NOT EXISTS makes this harmless when notes already exists, so it can run
		// before each use.
		mDb.execSQL(YubiDbOpenHelper.CREATE_NOTES);
	}

	/**
	 * The notes, newest change first.
	 */
	public List<YubiDbOpenHelper.db_notes_list> getAllNotesForList() {
		List<YubiDbOpenHelper.db_notes_list> list = new ArrayList<YubiDbOpenHelper.db_notes_list>();
		// getNow writes fixed-width fields with the year first, so text order is time order; id
		// breaks ties within the same second, newest first.
		Cursor c = mDb.rawQuery("SELECT id, title, body, modified FROM notes ORDER BY modified DESC, id DESC", null);
		while (c.moveToNext()) {
			list.add(toNote(c));
		}
		c.close();
		return list;
	}

	public YubiDbOpenHelper.db_notes_list getOneNote(int id) {
		YubiDbOpenHelper.db_notes_list note = null;
		Cursor c = mDb.rawQuery("SELECT id, title, body, modified FROM notes WHERE id = ?", new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			note = toNote(c);
		}
		c.close();
		return note;
	}

	private YubiDbOpenHelper.db_notes_list toNote(Cursor c) {
		YubiDbOpenHelper.db_notes_list note = new YubiDbOpenHelper.db_notes_list();
		note.id = c.getInt(0);
		note.title = c.getString(1);
		note.body = c.getString(2);
		note.modified = c.getString(3);
		return note;
	}

	/**
	 * Adds an empty note and returns its id.
	 */
	public int setInsertNotes() {
		ContentValues values = new ContentValues();
		values.put("title", "");
		values.put("body", "");
		values.put("modified", getNow());
		return (int) mDb.insert("notes", null, values);
	}

	public void setDeleteNoteById(int id) {
		mDb.delete("notes", "id = ?", new String[] { String.valueOf(id) });
	}

	public static String getNow() {
		// Locale.US keeps the digits Western, so these strings compare in time order.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
	}
}
