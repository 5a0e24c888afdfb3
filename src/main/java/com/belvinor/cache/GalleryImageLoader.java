/*
 * Shows remote images in ImageViews through three layers: soft references to bitmaps in memory,
 * files in FileCache, and a download. DisplayImage answers from memory at once. On a miss it shows
 * the stub and hands a PhotoLoader to the shared pool, which calls getBitmap (cached file,
 * otherwise download into that file), stores the result in memory, and posts back to the main
 * looper to set the view and notify the listener. The memory map and stub_id are read by both the
 * caller thread and the pool threads.
 */
package com.belvinor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belvinor.util.ALCUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads gallery thumbnails and detail images into ImageViews. Files are kept in the FileCache
 * "igallery" directory under the caller's file name, bitmaps in a memory cache keyed by that name.
 */
public class GalleryImageLoader {

	// Longest side of a decoded image; larger files are sampled down by powers of 2.
	private static final int MAX_SIZE = 800;

	// Shared by all loaders, so adapters that come and go do not leave threads behind.
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);

	private FileCache fileCache;
	/**
	 * Synchronized because pool threads put into it while the UI thread reads it; the soft
	 * references let the VM drop bitmaps under memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> memoryCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * Bound to the main looper, so PhotoLoader results always reach views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	// Stub image id for Image view, -1 for none
	private int stub_id = -1;

	public GalleryImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void setDefaultImageStub(int id) {
		stub_id = id;
	}

	/**
	 * The view's tag must name fileName: a view reused for another file in the meantime is left
	 * alone. The listener hears onLoadingComplete() or onLoadingFailed() on the UI thread.
	 */
	public void DisplayImage(String url, ImageView imageView, String fileName, SimpleImageLoadingListener listener) {
		SoftReference<Bitmap> ref = memoryCache.get(fileName);
		// An entry may remain after its bitmap was collected; that case is treated like a miss.
		Bitmap bitmap = ref != null ? ref.get() : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			listener.onLoadingComplete();
		} else {
			if (stub_id != -1) {
				// The stub replaces whatever a recycled view showed before, until the worker's
				// result arrives.
				imageView.setImageResource(stub_id);
			}
			// Both caches are keyed by fileName, not by url, so two urls that share a fileName
			// share one cached image.
			executorService.submit(new PhotoLoader(ALCUtils.encodeImageURLtoASCIIString(url), imageView, fileName, listener));
		}
	}

	/**
	 * A new bitmap from the cached file, downloaded first when missing and url is not empty;
	 * null if there is none. The caller owns it (it is not the memory-cached one).
	 */
	public Bitmap getBitmap(String url, String fileName) {
		File f = fileCache.getFile(fileName);
		// With no file, decodeFile gets no bounds, keeps scale 1, and returns null, which leads on
		// to the download.
		Bitmap b = decodeFile(f);
		// An empty url means only the cached file is wanted, and no network call is made.
		if (b != null || url.length() == 0) {
			return b;
		}
		try {
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			// Decoding from the saved file samples a fresh download the same way as a cached one.
			return decodeFile(f);
		} catch (Exception ex) {
			// A partial file would be taken for a cached image next time
			f.delete();
			return null;
		}
	}

	private Bitmap decodeFile(File f) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass reads only the dimensions and allocates no pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);
		int scale = 1;
		// Example: for 3000x2000, 3000/1 and 3000/2 are above 800 but 3000/4=750 is not, so scale
		// is 4 and the result is about 750x500. A side of 801 already gives scale 2.
		while (Math.max(o.outWidth, o.outHeight) / scale > MAX_SIZE) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/**
	 * One load job; it holds the view, so the view stays reachable until the job and its posted
	 * runnable have run.
	 */
	class PhotoLoader implements Runnable {
		private String url, fileName;
		private ImageView imageView;
		private SimpleImageLoadingListener listener;

		PhotoLoader(String url, ImageView imageView, String fileName, SimpleImageLoadingListener listener) {
			this.url = url;
			this.imageView = imageView;
			this.fileName = fileName;
			this.listener = listener;
		}

		public void run() {
			final Bitmap bmp = getBitmap(url, fileName);
			if (bmp != null) {
				// Only successes are cached, so a failed file is tried again on the next
				// DisplayImage.
				memoryCache.put(fileName, new SoftReference<Bitmap>(bmp));
			}
			handler.post(new Runnable() {
				public void run() {
					// The view may have been reused for another fileName during the load. A stale
					// result is then dropped without any listener call.
					if (!fileName.equals(imageView.getTag())) {
						return;
					}
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
						listener.onLoadingComplete();
					} else {
						if (stub_id != -1) {
							imageView.setImageResource(stub_id);
						}
						listener.onLoadingFailed();
					}
				}
			});
		}
	}
}
