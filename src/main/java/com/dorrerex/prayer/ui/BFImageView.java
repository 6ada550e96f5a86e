package com.dorrerex.prayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrerex.prayer.net.ImageLoader;

/**
 * ImageView whose picture is downloaded through ImageLoader. A new load cancels the one still
 * running, so a recycled row never gets the late picture of the row it showed before.
 */
public class BFImageView extends ImageView {
	private ImageLoader.ImageLoaderTask loaderTask;

	public BFImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadImage(String url, int defaultImageResource, ImageLoader.ImageLoaderListener listener) {
		if (loaderTask != null) {
			loaderTask.cancelImageLoading();
		}
		loaderTask = ImageLoader.loadImage(url, defaultImageResource, listener);
	}
}
