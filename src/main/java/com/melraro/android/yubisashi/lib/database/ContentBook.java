package com.melraro.android.yubisashi.lib.database;

import android.content.Context;

import java.util.List;

/**
 * Looks up a downloaded book in the registry.
 */
public class ContentBook {

	public static YubiDbOpenHelper.db_content_book getContent(Context context, String key) {
		YubiDbManager db = new YubiDbManager(context);
		try {
			return db.getContentBook("content_key = ?", key);
		} finally {
			db.close();
		}
	}

	public static YubiDbOpenHelper.db_content_book getContent(Context context, Integer id) {
		YubiDbManager db = new YubiDbManager(context);
		try {
			return db.getOneContentBook(id);
		} finally {
			db.close();
		}
	}

	/**
	 * The pages that the book's words point at but that the book does not hold.
	 */
	public static List<Integer> getNotExistPageNoList(String lang, String key) {
		YubiDbContentManager db = new YubiDbContentManager(lang, key);
		try {
			return db.getNotExistPageNoList();
		} finally {
			db.close();
		}
	}
}
