/*
 * Downloads one URL into the app_send folder on external storage on a background thread, creating
 * the folder if it is missing. Stages go to MainActivity.activityHandler as connecting, started,
 * progress, complete or error messages. After a full download the thread adds a MediaStore record
 * for the file before it signals completion. An interrupt stops the loop and deletes the partial
 * file.
 */
package com.melraro.android.yubisashi.lib.send;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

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

public class DownloaderThreadLC extends Thread 
{
	private MainActivity parentActivity;
	private String downloadUrl = "";
	private String downloadfileName;
	private final static int DOWNLOAD_BUFFER_SIZE = 4096;

	/**
	 * The two-argument form leaves the file name empty, so run() takes the URL's last path
	 * segment.
	 */
	public DownloaderThreadLC(MainActivity inParentActivity, String inUrl) {
		if (inUrl != null) {
			downloadUrl = inUrl;
		}
		downloadfileName ="";
		parentActivity = inParentActivity;
	}
	
	public DownloaderThreadLC(MainActivity inParentActivity, String inUrl, String fileName) {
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
				// For example, a URL ending in /img/p.jpg gives p.jpg; one ending in a slash gives
				// an empty tail and falls back to file.bin.
				int lastSlash = url.toString().lastIndexOf('/');
				fileName = "file.bin";
				if (lastSlash >= 0) {
					fileName = url.toString().substring(lastSlash + 1);
				}
				if (fileName.equals("")) {
					fileName = "file.bin";
				}
				
			}
			
			// The folder is created with mkdirs when absent, so the FileOutputStream below can
			// open the target.
			String SAVE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/" ;
		    File imageSavePath = new File(SAVE_DIRECTORY);
		    if(!imageSavePath.exists())
		    {
		      imageSavePath.mkdirs();
		    }
			
			// getContentLength returns -1 for an unknown length, which integer division turns into
			// 0; 10000 bytes give 9.
			int fileSizeInKB = fileSize / 1024;
			 
			msg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_DOWNLOAD_STARTED, fileSizeInKB, 0, fileName);
			parentActivity.activityHandler.sendMessage(msg);

			BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());
			Log.d("DEBUG","start download fileName " + fileName);
			Log.d("DEBUG","start download outFile " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/app_send/" + fileName);
			// resolveInside throws FileNotFoundException when the name resolves outside the
			// folder, e.g. ../p.jpg, and the file-not-found error is sent.
			File outFile = resolveInside(imageSavePath, fileName);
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
				
				// A failure to register the file is only printed, so the download is still
				// reported complete.
				try
				{
					showFolder(outFile);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				resultMsg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_DOWNLOAD_COMPLETE);
				parentActivity.activityHandler.sendMessage(resultMsg);
			}
		} catch (MalformedURLException e) {
			String errMsg = "Error: Invalid URL!";
			msg = Message.obtain(parentActivity.activityHandler, MainActivity.MESSAGE_ENCOUNTERED_ERROR, 0, 0, errMsg);
			parentActivity.activityHandler.sendMessage(msg);
		} catch (FileNotFoundException e) {
			Log.d("DEBUG", "lc FileNotFoundException " + e);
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
	 * stops a sibling such as app_send2 from matching.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File file = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new FileNotFoundException(name);
		}
		return file;
	}

	/**
	 * Inserts a row into the external audio media table with MIME type image/jpeg, the
	 * modification time in seconds, the file size, the name as title and the path as DATA. Any
	 * exception is rethrown to the caller.
	 */
	private void showFolder(File path) throws Exception
	{

		try
		{
			ContentValues values = new ContentValues();
			ContentResolver contentResolver;

			contentResolver = parentActivity.getApplicationContext().getContentResolver();
			
	        values.put(MediaStore.Audio.Media.MIME_TYPE, "image/jpeg");
	        values.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
	        values.put(MediaStore.Audio.Media.SIZE, path.length());
	        values.put(MediaStore.Audio.Media.TITLE, path.getName());
			values.put(MediaStore.Audio.Media.DATA, path.getPath());
			contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

		}
		catch (Exception e) 
		{
			throw e;
		}
			

	}
}
