/*
 * Static helpers: a connectivity check that chooses between online and offline pages, and an
 * offline dialog with a single OK button.
 */
package com.melraro.android.yubisashi.lib.etc;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melraro.android.yubisashi.lib.R;

public class AppUtility {

	/**
	 * true when a network is connected.
	 */
	public static boolean isNetWork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * オフラインの旨のダイアログを表示する
	 */
	public static void showDialogOffline(Context context)
	{
		new AlertDialog.Builder(context)
			.setMessage(R.string.offline_message)
			.setPositiveButton(R.string.dialog_ok, null)
			.show();
	}
}
