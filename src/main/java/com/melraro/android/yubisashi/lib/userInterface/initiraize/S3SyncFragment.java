/*
 * On a background thread, sends a HEAD request for the app's content object and compares its
 * Last-Modified time and length with the figures S3DownloadBookFragment saved. getObjectUrl is
 * shared with that download, so the check and the fetch use the same address. Results reach
 * SyncCallbacks on the main thread. onComplete follows any successful check, whether or not
 * anything changed, and onFail receives the exception otherwise.
 */
package com.melraro.android.yubisashi.lib.userInterface.initiraize;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melraro.android.yubisashi.lib.R;
import com.melraro.android.yubisashi.lib.settings.AppPreferences;
import com.melraro.android.yubisashi.lib.settings.SettingManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Headless: checks whether the content object on the server changed since it was downloaded.
 * When its Last-Modified or length differs from the stored figures, the contents count as not
 * downloaded.
 */
public class S3SyncFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(inflater.getContext());
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * The URL of the app's content object: endpoint, bucket and object key.
	 */
	public static URL getObjectUrl(String key) throws IOException {
		// With endpoint E, bucket B and key K, the URL is "E/B/K".
		return new URL(SettingManager.GetContext().getString(R.string.S3_ENDPOINT) + "/"
				+ SettingManager.GetYubiApplication().getS3BucketName() + "/" + key);
	}

	public void sync(final SyncCallbacks callbacks) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) getObjectUrl(SettingManager.GetYubiApplication().getS3ObjectKey()).openConnection();
					// HEAD fetches only the headers, so the check does not download the object
					// body.
					conn.setRequestMethod("HEAD");
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					long lastModified = conn.getLastModified();
					long length = conn.getContentLength();
					conn.disconnect();
					if (lastModified != AppPreferences.GetContentLastModified().getTime()
							|| length != AppPreferences.GetContentLength()) {
						// Only the flag is cleared here. The stored figures stay until the next
						// download replaces them.
						AppPreferences.SetContentsDownloded(false);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callbacks.onComplete();
						}
					});
				} catch (final Exception e) {
					// The exception is final so that the posted runnable can hand it to onFail.
					handler.post(new Runnable() {
						@Override
						public void run() {
							callbacks.onFail(e);
						}
					});
				}
			}
		}).start();
	}
}
