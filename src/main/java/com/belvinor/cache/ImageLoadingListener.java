package com.belvinor.cache;

import android.graphics.Bitmap;

/**
 * {@link ImageLoadingListener} notifies about basic events of loading image:<br /> 1) started loading<br /> 2) image
 * loading failed<br /> 3) image is loaded<br /> 4) cancelled<br />
 *
 */
public interface ImageLoadingListener {
	void onLoadingCancelled();

	void onLoadingComplete();

	/**
	 * ImageLoader calls only this overload and onLoadingFailed.
	 */
	void onLoadingComplete(Bitmap loadedImage);

	void onLoadingFailed();

	void onLoadingStarted();
}
