/*
 * Fetches one theme image named by an intent into the cache directory ImageLoader picks for its
 * file name, decodes it, and hands it to the tab at the given position of the global theme. It
 * then reports back through an optional Messenger, and before a missing file is fetched it deletes
 * older files sharing its name prefix.
 */
package com.belvinor.cache;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.belvinor.GlobalVariables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ThemeImageDownloader extends IntentService {

	private final String LOGID = "ThemeImageDownloader";
	private final boolean DEBUG = false;

	public static final int DOWNLOAD_CACHE 			= 0;
	public static final int DOWNLOAD_SERVER 		= 1;
	public static final int DOWNLOAD_CACHE_NO_NETWRK= 2;
	
	private ImageLoader mImageLoader;
	
	public ThemeImageDownloader() {
		super("ThemeImageDownloader");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mImageLoader = new ImageLoader(getApplicationContext());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String url 							= intent.getStringExtra("URL");
		String fileName 				    = intent.getStringExtra("FILE_NAME");
		int position						= intent.getIntExtra("POSITION",0);
		int downloadType 			        = intent.getIntExtra("DOWNLOAD_TYPE",DOWNLOAD_CACHE);
		
		File requiredDir = mImageLoader.getThisFileDirectory(fileName);
		
		File f = new File(requiredDir, fileName);
		boolean inDirectory = isInDirectory(requiredDir, f);
		// Only a missing file is downloaded; a file already on disk is decoded as it is, and names
		// resolving outside requiredDir are neither fetched nor decoded.
		if (inDirectory && !f.exists()) {
			deleteOldFileOnExits(fileName, requiredDir);
			
			try {
				if (url.length() > 0) {
					InputStream is = new URL(url).openStream();
					OutputStream os = new FileOutputStream(f);
					Utils.CopyStream(is, os);
					os.close();
				}
			} catch (Exception ex) {
				// Download failed; the part-downloaded file is deleted, so decoding below yields no
				// bitmap and a later request downloads it again
				f.delete();
			}
		}
		
		// Decoding runs whether or not a download happened, so a cached file still sets the tab; a
		// POSITION outside the tabs list throws and is only printed.
		Bitmap tabBitmap = inDirectory ? mImageLoader.decodeFile(f) : null;  // download complete set it to Tab.
		if (tabBitmap != null) {
			try {
				GlobalVariables.getInstance().getThemeInfo().getTabsList().get(position).setTabBitmap(tabBitmap);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		
		
		// Whether to send status update or not.
		Messenger messenger = (Messenger)intent.getExtras().get("EXTRA_MESSENGER");
		if (messenger != null) {
			Message msg = Message.obtain();
			// arg1 is DOWNLOAD_SERVER even when nothing was downloaded or decoding failed; arg2
			// echoes the request's DOWNLOAD_TYPE, DOWNLOAD_CACHE by default.
			msg.arg1 = DOWNLOAD_SERVER; 	   // Let know's update UI.
			msg.arg2 = downloadType;
			try {
				messenger.send(msg);
			} catch (RemoteException e1) {
				Log.w(getClass().getName(), "Exception sending message", e1);
			}
		}
	}
	
	/**
	 * The canonical path must start with the directory plus a separator, so "../x.png" resolves
	 * outside and gives false.
	 */
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void deleteOldFileOnExits(String fileName, File requiredDir) {
		
		// Keeps the part before the first '_': "tab_3.png" gives "tab", so every file in
		// requiredDir whose name contains "tab" is deleted.
		String matchFileName = fileName.substring(0, fileName.indexOf('_'));
		
		File[] internalfiles = requiredDir.listFiles();
		for (File f : internalfiles) {
			if (f.getName().contains(matchFileName)) {
				f.delete();
			}
		}
	}
}
