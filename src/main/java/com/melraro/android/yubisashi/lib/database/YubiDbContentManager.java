package com.melraro.android.yubisashi.lib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melraro.android.yubisashi.lib.file.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a downloaded book's own database (content.db in its content folder): its pages, their
 * words and the index. close() after use.
 */
public class YubiDbContentManager {

	public static final String DB_FILE_NAME = "content.db";

	private SQLiteDatabase mDb;

	public YubiDbContentManager(String lang, String content_key) {
		File file = new File(AppStorage.getContentFolder(lang, content_key), DB_FILE_NAME);
		mDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	public void close() {
		mDb.close();
	}

	/** One word of a page. */
	public static class db_word {
		public int page;
		public String sound;
		public String japanese;
		public String alien;
		public String ruby;
		public String kana;
	}

	/** One entry of the index. */
	public static class db_index {
		public int idx;
		public String kana;
	}

	public boolean checkIndexExist() {
		Cursor c = mDb.rawQuery("SELECT count(*) FROM word_index", null);
		c.moveToFirst();
		boolean exist = c.getInt(0) > 0;
		c.close();
		return exist;
	}

	public List<db_index> getIndexList() {
		List<db_index> list = new ArrayList<db_index>();
		Cursor c = mDb.rawQuery("SELECT idx, kana FROM word_index ORDER BY idx", null);
		while (c.moveToNext()) {
			db_index row = new db_index();
			row.idx = c.getInt(0);
			row.kana = c.getString(1);
			list.add(row);
		}
		c.close();
		return list;
	}

	/**
	 * The words of one index entry, leaving out those on the given pages.
	 */
	public List<db_word> getIndexListDetail(int idx, List<Integer> notExistPages) {
		List<db_word> list = getWords("idx = ?", idx);
		for (int i = list.size() - 1; i >= 0; i--) {
			if (notExistPages.contains(list.get(i).page)) {
				list.remove(i);
			}
		}
		return list;
	}

	public List<db_word> getPageWords(int page) {
		return getWords("page = ?", page);
	}

	private List<db_word> getWords(String where, int arg) {
		List<db_word> list = new ArrayList<db_word>();
		Cursor c = mDb.rawQuery("SELECT page, sound, japanese, alien, ruby, kana FROM word WHERE " + where + " ORDER BY id",
				new String[] { String.valueOf(arg) });
		while (c.moveToNext()) {
			db_word row = new db_word();
			row.page = c.getInt(0);
			row.sound = c.getString(1);
			row.japanese = c.getString(2);
			row.alien = c.getString(3);
			row.ruby = c.getString(4);
			row.kana = c.getString(5);
			list.add(row);
		}
		c.close();
		return list;
	}

	/**
	 * page number -> page label, in page order, leaving out the given pages.
	 */
	public Map<String, String> getPageMapList(List<Integer> notExistPages) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		Cursor c = mDb.rawQuery("SELECT page_no, label FROM page ORDER BY page_no", null);
		while (c.moveToNext()) {
			if (!notExistPages.contains(c.getInt(0))) {
				map.put(String.valueOf(c.getInt(0)), c.getString(1));
			}
		}
		c.close();
		return map;
	}

	/**
	 * The pages that words point at but the page table lacks.
	 */
	public List<Integer> getNotExistPageNoList() {
		List<Integer> list = new ArrayList<Integer>();
		Cursor c = mDb.rawQuery("SELECT DISTINCT page FROM word WHERE page NOT IN (SELECT page_no FROM page)", null);
		while (c.moveToNext()) {
			list.add(c.getInt(0));
		}
		c.close();
		return list;
	}
}
