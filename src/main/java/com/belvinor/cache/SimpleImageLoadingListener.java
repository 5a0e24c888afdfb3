package com.belvinor.cache;

import android.graphics.Bitmap;

/**
 * Empty implementation of {@link ImageLoadingListener}. Each method does nothing.
 * Extend this class to override only the methods that you care about.
 *
 */
public class SimpleImageLoadingListener implements ImageLoadingListener {

	@Override
	public void onLoadingCancelled() {
	}

	@Override
	public void onLoadingComplete() {
	}

	/**
	 * Runs on the UI thread after a load, or on the caller's thread for a memory-cache hit.
	 */
	@Override
	public void onLoadingComplete(Bitmap loadedImage) {
	}

	/**
	 * Called after the stub image, if any, has been set on the view.
	 */
	@Override
	public void onLoadingFailed() {
	}

	@Override
	public void onLoadingStarted() {
	}
}
