/*
 * Downloads content on a background thread and reports the outcome to a ContentDownloadListener on
 * the main thread. The object named by key is fetched over HTTP and its zip stream is unpacked
 * into a temporary download folder. The book's identity is read from that folder's content
 * database. The folder is then moved to the book's content folder and the book is recorded in the
 * app database. Finally the object's Last-Modified time and length are saved in preferences, which
 * S3SyncFragment compares later. Any exception along the way ends in onErrorDownload instead of
 * onComplete.
 */
package com.melraro.android.yubisashi.lib.userInterface.initiraize;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melraro.android.yubisashi.lib.database.YubiDbContentManager;
import com.melraro.android.yubisashi.lib.database.YubiDbManager;
import com.melraro.android.yubisashi.lib.file.AppStorage;
import com.melraro.android.yubisashi.lib.network.ContentDownloadListener;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.SettingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Headless: downloads a content object (a zip of the book's content.db and its sound files),
 * unpacks it into the book's content folder and registers the book in content_book.
 */
public class S3DownloadBookFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setVisibility(View.GONE);
		return view;
	}

	public void downloadContent(final ContentDownloadListener listener, final String key) {
		// The handler posts to the main looper, so both callbacks run on the main thread whichever
		// thread called downloadContent.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception, not only IOException, ends in onErrorDownload, and the
					// exception itself is not passed on.
					final Integer id = download(key);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(id);
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onErrorDownload();
						}
					});
				}
			}
		}).start();
	}

	private Integer download(String key) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) S3SyncFragment.getObjectUrl(key).openConnection();
		// Any status other than 200 fails the download before anything on disk changes.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		long lastModified = conn.getLastModified();
		// Both values come from the response headers. getContentLength gives -1 when the length is
		// unknown, and that -1 is what gets stored.
		long length = conn.getContentLength();

		File tmp = new File(AppStorage.getContentsRoot(), "download");
		// Leftovers from an earlier attempt are cleared so that only this zip's entries end up in
		// the folder.
		AppStorage.deleteAll(tmp);
		InputStream in = conn.getInputStream();
		try {
			unzip(in, tmp);
		} finally {
			// These are closed in finally, so a failed unzip still releases the stream and the
			// connection.
			in.close();
			conn.disconnect();
		}

		// どの本かは本のデータベースが知っている
		ContentValues values = new ContentValues();
		// The database is opened read-only because it is only queried for the book row.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(tmp, YubiDbContentManager.DB_FILE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("SELECT content_key, lang, title, url_scheme FROM book", null);
			// Only the first row of book is used. An empty table fails the download and leaves the
			// unpacked files in the download folder.
			if (!c.moveToFirst()) {
				throw new IOException("no book in " + key);
			}
			values.put("content_key", c.getString(0));
			values.put("lang", c.getString(1));
			values.put("title", c.getString(2));
			values.put("url_scheme", c.getString(3));
			c.close();
		} finally {
			db.close();
		}
		// The target folder depends on the lang and content_key just read, so the zip itself
		// decides where the book is installed.
		File folder = AppStorage.getContentFolder(values.getAsString("lang"), values.getAsString("content_key"));
		// Any older copy of the same book is removed first, so the rename finds no folder already
		// in its place.
		AppStorage.deleteAll(folder);
		// The parent folders are created so the rename only has to move the last step of the path.
		folder.getParentFile().mkdirs();
		// renameTo signals failure by returning false rather than by throwing, so the result is
		// checked here.
		if (!tmp.renameTo(folder)) {
			throw new IOException("cannot move to " + folder);
		}

		YubiDbManager yubiDb = new YubiDbManager(SettingManager.GetContext());
		int id;
		try {
			// The value setContentBook returns becomes the id handed to onComplete.
			id = yubiDb.setContentBook(values);
		} finally {
			yubiDb.close();
		}
		// These preferences are written only after the book is registered, so a failure at any
		// earlier step leaves the stored figures and the downloaded flag unchanged.
		AppPreferences.SetContentLastModified(new Date(lastModified));
		AppPreferences.SetContentLength(length);
		AppPreferences.SetContentsDownloded(true);
		return id;
	}

	private static void unzip(InputStream in, File folder) throws IOException {
		// The separator is appended so that a sibling such as download2 cannot pass the prefix
		// check meant for download.
		String base = folder.getCanonicalPath() + File.separator;
		ZipInputStream zip = new ZipInputStream(in);
		byte[] buf = new byte[8192];
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			File file = new File(folder, entry.getName());
			// Entries whose names lead out of the folder, such as ../x, stop the unzip before that
			// file is written.
			if (!file.getCanonicalPath().startsWith(base)) {
				throw new IOException("entry outside the folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			int n;
			// zip.read stops at the end of the current entry, so each file gets exactly its own
			// entry's bytes.
			while ((n = zip.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
		}
	}
}
