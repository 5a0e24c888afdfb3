package com.belvinor.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.ImageView;

import com.belvinor.util.ALCSettings;
import com.belvinor.util.ALCUtils;
import com.belvinor.util.ResizeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class ImageLoader {
	
	public static String DIR_PROMO 		= "promotions";
	public static String DIR_EVENTS 	= "events";
	public static String DIR_MENU 		= "menu";
	public static String DIR_THEME 		= "theme";
	public static String DIR_COUPON 	= "coupon";
	public static String DIR_IGALLERY 	= "igallery";
	public static String DIR_RSS 		= "rss";
	public static String DIR_LINKS 		= "links";
	public static String DIR_ARTICLES 	= "articles";
	
	public static String TAB_PREFIX 	= "tab";				// For tab images
	public static String HEADER_PREFIX 	= "header";
	public static String LOADING_PREFIX = "loading";
	public static String EVENT_PREFIX 	= "event";
	public static String MENU_PREFIX	= "menu";
	public static String COUPON_PREFIX 	= "coupon";
	public static String IGALLERY_PREFIX = "igallery";
	public static String ALBUM_PREFIX 	= "album";				// Here to load on Gallery's album
	public static String RSS_PREFIX  	= "rss";
	public static String LINKS_PREFIX  	= "link";
	public static String ARTICLES_PREFIX= "article";
	
	
	private final String LOGID			= "ImageLoader";
	private final boolean DEBUG 		= false;
	private Context mContext;
	private HashMap<String, Bitmap> memoryCache = new HashMap<String, Bitmap>();
	
	// Stub image id for Image view
	private int stub_id = -1;

	PhotosQueue photosQueue = new PhotosQueue();
	PhotosLoader photoLoaderThread = new PhotosLoader();

	public ImageLoader(Context context) {
		mContext = context;
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		// File.delete removes the directory only when it is empty.
		deletePromoDirectory();
	}
	
	private File getCacheDirectory() {
		if (!mContext.getCacheDir().exists()) {
			mContext.getCacheDir().mkdir();
		}
		return mContext.getCacheDir();
	}
	
	private File getSDCardALCDirectory() {
		File sdCardBelviNorDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdCardBelviNorDir = new File(
					Environment.getExternalStorageDirectory(),
					"/Android/data/" + mContext.getPackageName());
			// This returns null when external storage is not mounted, and callers check for null.
			if (sdCardBelviNorDir != null && !sdCardBelviNorDir.exists()) {
				sdCardBelviNorDir.mkdirs();
			}
		}
		return sdCardBelviNorDir;
	}
	
	
	private File getDirectory(String dir_prefix) {
		File requiredDir = new File(getCacheDirectory(), dir_prefix);
		if (!requiredDir.exists()) {
			requiredDir.mkdir();
		}
		return requiredDir;
	}
	
	public File getThisFileDirectory(String fileName) {
		File requiredDir;
		
		// These checks are substring matches and the first match wins, so order decides. A name
		// containing both "event" and "menu" goes to events. Names matching nothing land in the
		// cache root.
		if (fileName.contains(TAB_PREFIX) || fileName.contains(HEADER_PREFIX) || fileName.contains(LOADING_PREFIX)) {
			requiredDir = getDirectory(DIR_THEME);
			
		} else if (fileName.contains(EVENT_PREFIX)) {
			requiredDir = getDirectory(DIR_EVENTS);
		
		} else if (fileName.contains(MENU_PREFIX)) {
			requiredDir = getDirectory(DIR_MENU);
			
		} else if (fileName.contains(COUPON_PREFIX)) {
			requiredDir = getDirectory(DIR_COUPON);
			
		} else if (fileName.contains(IGALLERY_PREFIX) || fileName.contains(ALBUM_PREFIX)) {
			requiredDir = getDirectory(DIR_IGALLERY);
		
		}else if (fileName.contains(LINKS_PREFIX)) {
			requiredDir = getDirectory(DIR_LINKS);
		
		} else if (fileName.contains(RSS_PREFIX)) {
			requiredDir = getDirectory(DIR_RSS);
		
		}else if (fileName.contains(RSS_PREFIX)) {
			requiredDir = getDirectory(DIR_RSS);
		
		}else if (fileName.contains(ARTICLES_PREFIX)) {
			requiredDir = getDirectory(DIR_ARTICLES);
			
		}else {
			requiredDir = getCacheDirectory();
		}
		return requiredDir;
	}
	
	private void deletePromoDirectory() {
		File requiredDir = new File(getCacheDirectory(), DIR_PROMO);
		if (requiredDir.exists()) {
			requiredDir.delete();
		}
	}
	
	// For loading default image while image loading from server 
	public void setDefaultStub(int id) {
		// -1 means no stub image is shown.
		stub_id = id;
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, String fileN, SimpleImageLoadingListener listener) {
		// The memory cache is keyed by file name, not URL. The loader stores only loaded bitmaps, so
		// a failed load is tried again on the next call.
		if (memoryCache.containsKey(fileN)) {
			Bitmap bm = memoryCache.get(fileN);
			imageView.setImageBitmap(bm);
			if (listener != null) {
				listener.onLoadingComplete(bm);
			}
		} else {
			queuePhoto(ALCUtils.encodeImageURLtoASCIIString(url), activity, imageView, fileN, listener);
			if (stub_id != -1) {
				imageView.setImageResource(stub_id);
			}
		}
	}

	public Bitmap getBitmap(String fileN) {
		return memoryCache.get(fileN);
	}

	private void queuePhoto(String url, Activity activity, ImageView imageView, String fileN, SimpleImageLoadingListener listener) {
		// This ImageView might have been used for other images, so we clear
		// the queue of old tasks before starting.
		photosQueue.Clean(imageView);
		PhotoToLoad p = new PhotoToLoad(url, imageView, fileN, listener);
		// The push happens under the same monitor the loader waits on, and notifyAll wakes it. The
		// Stack is LIFO, so the newest request loads first.
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (photoLoaderThread.getState() == Thread.State.NEW) {
			photoLoaderThread.start();
		}
	}

	public Bitmap getBitmap(String fileName, String url) {
		
		File requiredDir = getThisFileDirectory(fileName);
		
		File f = new File(requiredDir, fileName);
		if (!isInDirectory(requiredDir, f)) {
			return null;
		}

		Bitmap b = decodeFile(f);
		System.gc();
		if (b != null) {
			return b;
		}

		try {
			// Gallery, album, rss and article images skip sibling deletion, so several files with
			// the same stem can coexist.
			if (!fileName.contains(IGALLERY_PREFIX) && !fileName.contains(ALBUM_PREFIX)
					&& !fileName.contains(RSS_PREFIX) && !fileName.contains(ARTICLES_PREFIX)) {
				deleteOldFileOnExits(fileName, requiredDir);
			}
			Bitmap bitmap = null;
			// An empty URL downloads nothing and returns null.
			if (url.length() > 0) {
				InputStream is = new URL(url).openStream();
				OutputStream os = new FileOutputStream(f);
				Utils.CopyStream(is, os);
				os.close();
				bitmap = decodeFile(f);
				System.gc();
			}
			return bitmap;
			
		} catch (Exception ex) {
			// A part-downloaded file is not kept, or the next call would take it for the image
			f.delete();
			return null;
		}
	}
	
	public String getBitmapLoacation(String url, String fileName) {
		
		File requiredDir 	= getThisFileDirectory(fileName);
		File f 				= new File(requiredDir, fileName);
		String retPath 		= "";
		
		if (!isInDirectory(requiredDir, f)) {
			return retPath;
		}
		// Any existing non-empty file is reused as is. A zero-length file counts as missing and is
		// downloaded again.
		if (f.exists() && f.length() > 0) {
			return f.getAbsolutePath();
		}
		try {
			if ( !fileName.contains(IGALLERY_PREFIX) && !fileName.contains(ALBUM_PREFIX) 
					&& !fileName.contains(RSS_PREFIX) && !fileName.contains(ARTICLES_PREFIX)) {
				deleteOldFileOnExits(fileName, requiredDir);
			}
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			retPath = f.getAbsolutePath();
			
		} catch (Exception ex) {
			// Download failed; the part-downloaded file is deleted, or the next call would return
			// it as cached, and an empty path is returned
			f.delete();
		}
		return  retPath;
	}
	
	private static boolean isInDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// Comparing canonical paths rejects names that use ".." or absolute paths to leave
			// dir. Appending the separator stops a sibling such as "menu2" from passing for
			// "menu".
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public boolean isFileExits(String fileName) {
		File requiredDir = getThisFileDirectory(fileName);
		File f = new File(requiredDir, fileName);
		if (f.exists() && f.length() > 0) {
			return true;
		}
		return false;
	}

	public void deleteOldFileOnExits(String fileName, File requiredDir) {
		
		String matchFileName;
		if (fileName.contains(EVENT_PREFIX) || fileName.contains(MENU_PREFIX) || fileName.contains(LOADING_PREFIX)) {
			// Event, menu and loading names keep everything before the last '_', others only the
			// part before the first '_'. For example, "menu_12_v3.png" gives "menu_12",
			// "loading_thumb_2.png" gives "loading_thumb" (so the thumb, fetched alongside, does
			// not delete the detail image) and "tab_3.png" gives "tab". A name without '_' makes
			// substring throw.
			matchFileName = fileName.substring(0, fileName.lastIndexOf('_'));
			
		} else {
			matchFileName = fileName.substring(0, fileName.indexOf('_'));
		}
		
		// From application specific local directory 
		File[] internalfiles = requiredDir.listFiles();
		for (File f : internalfiles) {
			// Every file whose name contains the stem is deleted, along with its memory-cache
			// entry, so older versions of the image are not served again.
			if (f.getName().contains(matchFileName)) {
				f.delete();
				memoryCache.remove(f.getName());	// Remove from the memory cache
			}
		}
		
		// From SD card directory
		if ((fileName.contains(EVENT_PREFIX) || fileName.contains(MENU_PREFIX)) && getSDCardALCDirectory() != null) {
			File[] sdInternalfiles = getSDCardALCDirectory().listFiles();
			for (File f : sdInternalfiles) {
				if (f.getName().contains(matchFileName)) {
					f.delete();
				}
			}
		}
	}
	
	public String moveFileToSDCard(String fileCompleteLoc) {
		
		if(fileCompleteLoc.length() > 0){
			// The name keeps its leading '/', e.g. "/tab_1.png", and File(parent, child) still
			// resolves it inside the directory. A ':' becomes '_' only in the SD-card name.
			String fileName = fileCompleteLoc.substring(fileCompleteLoc.lastIndexOf('/'));
			File requiredDir = getThisFileDirectory(fileName);
			File destFile = new File(getSDCardALCDirectory(), fileName.replace(':', '_'));
			// If file already available then return file location.
			if (destFile.exists() && destFile.length() > 0){
				return destFile.getAbsolutePath();
			}
			File srcfile = new File(requiredDir, fileName);
			try {
				InputStream is = new FileInputStream(srcfile);
				OutputStream os = new FileOutputStream(destFile);
				Utils.CopyStream(is, os);
				os.close();
				return destFile.getAbsolutePath();
			} catch (Exception e) {
				// Copy failed; an empty path is returned
			}
		}	
		return "";
	} 
	
	
	public boolean savePhotoToDeviceGallery(String cachePhotoPath , String photoName) {

		
		// The name is photoName + yyyyMMdd_HHmmss + ".png". Locale.ENGLISH keeps the digits ASCII.
		// The bytes are copied unchanged whatever their format.
		String timeStamp 				= new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH ).format(new Date());
		String newFileName 				= photoName + timeStamp + ".png";
		File srcfile 					= new File(cachePhotoPath);
		File destFile 					= new File(getDeviceGalleryDirectory(), newFileName);
		boolean saved 					= false;
		
		try {
			InputStream is = new FileInputStream(srcfile);
			OutputStream os = new FileOutputStream(destFile);
			Utils.CopyStream(is, os);
			os.close();
			
			// The scan lets gallery apps index the new file.
			startMediaScanner(destFile);
			saved = true;
		} catch (Exception ex) {
			// Saving failed; false is returned
		}
		return saved;
	}
	
	private File getDeviceGalleryDirectory() {
		File mDeviceGalleryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if(!mDeviceGalleryPath.exists()){
			mDeviceGalleryPath.mkdir();
		}
		return mDeviceGalleryPath;
	}
	
	private void startMediaScanner(final File file) {
		MediaScannerConnection.scanFile(mContext, new String[] { file.toString() }, null, null);
	}
	
	
	// Decodes image and scales it to reduce memory consumption
	public Bitmap decodeFile(File f) {
		try {
			Bitmap b = null;
			
			if (f.exists()) {

				// Coupons decode at full size and rss uses ResizeImage's default size. Tab images
				// are sized by screen class, falling through to sampling on other screens.
				if (f.getName().contains(COUPON_PREFIX)) {
					b = BitmapFactory.decodeFile(f.getAbsolutePath());
				} else if (f.getName().contains(RSS_PREFIX)) {
					b = ResizeImage.BitmapResize(BitmapFactory.decodeFile(f.getAbsolutePath()));
				} else {
					if (f.getName().contains(TAB_PREFIX)) {
						if (ALCUtils.isDefaultScreen()) {
							return ResizeImage.BitmapResize(BitmapFactory.decodeFile(f.getAbsolutePath()), ALCSettings.DEFAULT_WIDTH, ALCSettings.DEFAULT_HEIGHT);
						
						} else if (ALCUtils.isSmallScreen()) {
							return ResizeImage.BitmapResize(BitmapFactory.decodeFile(f.getAbsolutePath()), ALCSettings.SMALL_WIDTH, ALCSettings.SMALL_HEIGHT);
						}
					}

					b = null;
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPreferredConfig = Bitmap.Config.ARGB_8888;  // or 4444, 565, 8
					o.inPurgeable = true;
					// This first pass fills only outWidth and outHeight and returns no pixels. The
					// second decode uses a fresh o2 with only inSampleSize set.
					o.inJustDecodeBounds = true;


					FileInputStream fis = new FileInputStream(f);
					BitmapFactory.decodeStream(fis, null, o);
					fis.close();
					
					System.gc();

					// Find the correct scale value. It should be the power of 2.

					int scale = 1;
					if (o.outHeight > 800 || o.outWidth > 800) {
						// The scale is 2 raised to the rounded log2(longest side / 800). For
						// example, 2400 px gives log2(3) ≈ 1.58, rounded to 2, so the scale is 4
						// and the result is 600 px. 1000 px gives log2(1.25) ≈ 0.32, rounded to 0,
						// so the scale is 1 and the image stays 1000 px. Because of the rounding,
						// the result can exceed 800.
						scale = (int) Math.pow(2,(int) Math.round(Math.log(800 / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
					}

					// Decode with inSampleSize
					BitmapFactory.Options o2 = new BitmapFactory.Options();
					o2.inSampleSize = scale;

					FileInputStream fis1 = new FileInputStream(f);
					b = BitmapFactory.decodeStream(fis1, null, o2);
					fis1.close();
					System.gc();
				}
			}
			return b;

		} catch (IOException e) {
			// Unreadable file; null is returned
		}
		return null;
	}
	
	// Task for the queue
	private class PhotoToLoad {
		public String url, fileN;
		public ImageView imageView;
		public SimpleImageLoadingListener listener;

		public PhotoToLoad(String u, ImageView i, String fileN, SimpleImageLoadingListener listener) {
			url = u;
			imageView = i;
			this.fileN = fileN;
			this.listener = listener;
		}
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		// removes all instances of this ImageView
		public void Clean(ImageView image) {
			// The index advances only when nothing was removed, because remove shifts later items
			// down. The loader thread pops from the same stack, so both hold its monitor.
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).imageView == image)
						photosToLoad.remove(j);
					else
						++j;
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the queue to be
					// retrieved
					if (photosQueue.photosToLoad.size() == 0) {
						synchronized (photosQueue.photosToLoad) {
							photosQueue.photosToLoad.wait();
						}
					}

					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}

						Bitmap bmp = getBitmap(photoToLoad.fileN, photoToLoad.url);
						if (bmp != null)
							memoryCache.put(photoToLoad.fileN, bmp);

						// The result is shown only if the view's tag still names this file,
						// because the view may have been reused for another image. The tag must be
						// a String.
						if (((String) photoToLoad.imageView.getTag()).equals(photoToLoad.fileN)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.listener);
							// The view's context must be an Activity, since views are only touched
							// on the UI thread.
							Activity a = (Activity) photoToLoad.imageView.getContext();
							a.runOnUiThread(bd);
						}
					}
					// An interrupt during wait() throws and ends the loop. One arriving during a
					// download is caught here.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		SimpleImageLoadingListener mListener;

		public BitmapDisplayer(Bitmap b, ImageView i, SimpleImageLoadingListener listener) {
			bitmap = b;
			imageView = i;
			mListener = listener;
		}

		public void run() {
			// A null bitmap shows the stub, if set, and reports failure.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				if (mListener != null) {
					mListener.onLoadingComplete(bitmap);
				}
			} else {
				if (stub_id != -1) {
					imageView.setImageResource(stub_id);
				}
				if (mListener != null) {
					mListener.onLoadingFailed();
				}
			}
		}
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}
	
	// Clear complete cache directory as per request  
	public void clearCompleteCacheDirectory() {
		memoryCache.clear();
		
		File cacheDir = mContext.getCacheDir();
		
		// This deletes the cache directory itself. getCacheDirectory recreates it on next use.
		DeleteRecursive(cacheDir);
		
		if (getSDCardALCDirectory() != null) {
			File[] externalfiles = getSDCardALCDirectory().listFiles();
			if(externalfiles != null){
				for (File f : externalfiles) {
					f.delete();
				}
			}
		}
	}
	
	// Delete SD card application specific directory files
	public void clearSDCardFiles() {
		if (getSDCardALCDirectory() != null) {
			File[] externalfiles = getSDCardALCDirectory().listFiles();
			if(externalfiles != null){
				for (File f : externalfiles) {
					f.delete();
				}
			}
		}
	}
	
	// Recursively delete a file or a directory with its contents
	public void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()){
			for (File child : fileOrDirectory.listFiles()){
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public void clearCacheFromSpecifiedDirectory(String dirName) {
		
		File requiredDir = getDirectory(dirName);
		
		// From application specific local directory 
		File[] internalfiles = requiredDir.listFiles();
		// dirName is a directory name such as DIR_MENU, and only files directly inside it
		// are removed.
		for (File f : internalfiles) {
			f.delete();
			if(memoryCache.containsKey(f.getName())){
				memoryCache.remove(f.getName());	// Remove from the memory cache
			}
		}
	}
}
