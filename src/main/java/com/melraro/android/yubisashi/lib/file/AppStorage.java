package com.melraro.android.yubisashi.lib.file;

import android.content.Context;

import com.melraro.android.yubisashi.lib.settings.SettingManager;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class AppStorage {

	/**
	 * The folder of a downloaded book: its content.db and sound files.
	 */
	public static File getContentFolder(String lang, String contentKey) {
		return new File(getContentsRoot(), lang + File.separator + contentKey);
	}

	public static File getContentsRoot() {
		return new File(SettingManager.GetContext().getFilesDir(), "contents");
	}

	/**
	 * The picture the camera writes to share it.
	 */
	public static File getTemporaryImageFile(Context context) {
		return new File(context.getExternalCacheDir(), "yubisashi_share.jpg");
	}

	public static void deleteTemporaryImageFile(Context context) {
		getTemporaryImageFile(context).delete();
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}
}
