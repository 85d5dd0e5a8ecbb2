/*
 * Keeps at most one MediaPlayer in a static field. play releases any current player, then prepares
 * and starts a file from the book's content folder synchronously on the calling thread.
 */
package com.melraro.android.yubisashi.lib.multimedia;

import android.media.MediaPlayer;

import com.melraro.android.yubisashi.lib.file.AppStorage;

import java.io.File;

/**
 * Plays a sound file of a downloaded book, one at a time.
 */
public class YubiMediaPlayer {

	public interface YubiMediaPlayerCallbascks {
		void onError();
	}

	private static MediaPlayer sPlayer;

	public static void play(String lang, String content_key, String fileName, YubiMediaPlayerCallbascks callbacks) {
		stop();
		sPlayer = new MediaPlayer();
		try {
			sPlayer.setDataSource(new File(AppStorage.getContentFolder(lang, content_key), fileName).getPath());
			sPlayer.prepare();
			sPlayer.start();
		} catch (Exception e) {
			// On any failure the new player is released before the callback runs, so sPlayer is
			// null again.
			stop();
			callbacks.onError();
		}
	}

	public static void stop() {
		if (sPlayer != null) {
			sPlayer.release();
			sPlayer = null;
		}
	}
}
