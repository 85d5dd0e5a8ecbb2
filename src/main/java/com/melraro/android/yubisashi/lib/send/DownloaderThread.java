/*
 * Downloads one URL into the app_send folder on external storage on a background thread. Each
 * stage is reported to MainActivity.activityHandler: connecting (with the URL), started (size in
 * KB and file name), progress (KB read so far), complete, or an error text. Interrupting the
 * thread stops the read loop and deletes the partial file.
 */
package com.melraro.android.yubisashi.lib.send;

import android.os.Environment;
import android.os.Message;

import com.melraro.android.yubisashi.lib.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloaderThread extends Thread {
	private MainActivity parentActivity;
	private String downloadUrl = "";
	private String downloadfileName;
	private final static int DOWNLOAD_BUFFER_SIZE = 4096;

	/**
	 * The two-argument form leaves the file name empty, so run() takes it from the URL.
	 */
	public DownloaderThread(MainActivity inParentActivity, String inUrl) {
		if (inUrl != null) {
			downloadUrl = inUrl;
		}
		downloadfileName ="";
		parentActivity = inParentActivity;
	}
	
	public DownloaderThread(MainActivity inParentActivity, String inUrl, String fileName) {
		if (inUrl != null) {
			downloadUrl = inUrl;
		}
		downloadfileName ="";
		if (fileName != null){
		downloadfileName = fileName;
		}
		parentActivity = inParentActivity;
	
	}

	public void run() {
		// An empty URL makes new URL throw MalformedURLException, which is reported as an invalid
		// URL.
		if (downloadUrl == null) {
			downloadUrl = "";
		}
		String fileName;
		if (downloadfileName == null) {
			fileName = "";
		} 
		else{
			fileName = downloadfileName;
		}

		Message msg;
		msg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_CONNECTING_STARTED, 0, 0, downloadUrl);
		parentActivity.activityHandler.sendMessage(msg);

		try {
			URL url = new URL(downloadUrl);
			Message resultMsg;
			URLConnection conn = url.openConnection();
			conn.setUseCaches(false);
			int fileSize = conn.getContentLength();
			
			
			// An empty name takes the last part of the URL.
			if(fileName.equals(""))
			{
				// For example, a URL ending in /docs/a.pdf gives a.pdf; a URL ending in a slash
				// leaves an empty tail and falls back to file.bin.
				int lastSlash = url.toString().lastIndexOf('/');
				fileName = "file.bin";
				if (lastSlash >= 0) {
					fileName = url.toString().substring(lastSlash + 1);
				}
				if (fileName.equals("")) {
					fileName = "file.bin";
				}
				
			}
			
			// getContentLength is -1 when the length is unknown, and integer division turns that
			// into 0; 5000 bytes give 4.
			int fileSizeInKB = fileSize / 1024;

			msg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_DOWNLOAD_STARTED, fileSizeInKB, 0, fileName);
			parentActivity.activityHandler.sendMessage(msg);

			BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
			// resolveInside throws FileNotFoundException for a name such as ../x that would leave
			// app_send, which lands in the file-not-found branch. The folder must already exist,
			// or FileOutputStream throws the same exception.
			File outFile = resolveInside(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/"), fileName);
			FileOutputStream fileStream = new FileOutputStream(outFile);
			BufferedOutputStream outStream = new BufferedOutputStream(fileStream, DOWNLOAD_BUFFER_SIZE);
			
			byte data[] = new byte[DOWNLOAD_BUFFER_SIZE];
			int totalRead = 0;
			while (!isInterrupted()) {
				int bytesRead = inStream.read(data, 0, data.length);
				if (bytesRead < 0)
				{
					break;
				}
				
				// The buffer is decoded with the platform charset and split on commas; a chunk
				// whose text before the first comma is exactly NG is neither written nor counted
				// in progress.
				String text = new String(data);
				String[] textsplit = text.split(",", 0);

				if (textsplit.length > 0) 
				{

					if(!textsplit[0].equals("NG"))
					{
					outStream.write(data, 0, bytesRead);

					totalRead += bytesRead;

					int totalReadInKB = totalRead / 1024;

					msg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_UPDATE_PROGRESS_BAR, totalReadInKB, 0);
					parentActivity.activityHandler.sendMessage(msg);
					}
				}

			}

			outStream.close();
			fileStream.close();
			inStream.close();

			// An interrupted run deletes the partial file and sends no completion message.
			if (isInterrupted()) {
				outFile.delete();
			} else {
				
				resultMsg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_DOWNLOAD_COMPLETE);
				parentActivity.activityHandler.sendMessage(resultMsg);
			}
		} catch (MalformedURLException e) {
			String errMsg = "Error: Invalid URL!";
			msg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errMsg);
			parentActivity.activityHandler.sendMessage(msg);
		} catch (FileNotFoundException e) {
			String errMsg = "Error: File not found!";
			Message resultMsg;
			resultMsg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errMsg);
			parentActivity.activityHandler.sendMessage(resultMsg);
		} catch (Exception e) {
			String errMsg = "Error downloading file!";
			Message resultMsg;
			resultMsg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errMsg);
			parentActivity.activityHandler.sendMessage(resultMsg);
		}
	}

	/**
	 * Canonical paths resolve .. segments and links before the prefix test; the trailing separator
	 * stops a sibling such as app_send2 from passing.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File file = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new FileNotFoundException(name);
		}
		return file;
	}
	
}
