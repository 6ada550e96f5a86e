/*
 * Downloads a bitmap from a URL on an AsyncTask and hands it to a listener on the main thread.
 * When the URL is null or the download throws IOException, it uses a bundled drawable resource
 * instead. loadImage pairs a new loader with a new task, starts it and returns the task so the
 * caller can cancel it. After delivery or cancellation the loader drops its listener reference.
 */
package com.dorrerex.prayer.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;

import com.dorrerex.prayer.PrayerApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader
{
	private int defaultImageResource;

	private String urlString;

	private ImageLoaderListener listener;

	public static ImageLoaderTask loadImage(String urlString, int defaultImageResource, ImageLoaderListener listener)
	{
		ImageLoader loader = new ImageLoader(urlString, listener, defaultImageResource);
		ImageLoaderTask loaderTask = new ImageLoaderTask();
		// From Honeycomb on, plain execute runs tasks one at a time; the thread pool lets several
		// images download at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			loaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loader);
		}
		else
		{
			loaderTask.execute(loader);
		}
		return loaderTask;
	}

	public static class ImageLoaderTask extends AsyncTask<ImageLoader, Void, Bitmap>
	{
		private ImageLoader loader;

		@Override
		protected Bitmap doInBackground(ImageLoader... params)
		{
			this.loader = params[0];
			return loader.load();
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (!isCancelled() && (this.loader != null))
			{
				this.loader.listener.onImageLoaded(result);
				// Dropping the listener after delivery means the finished task no longer holds on
				// to the caller's listener.
				this.loader.cleanup();
			}
		}

		@Override
		protected void onCancelled(Bitmap result)
		{
			if (this.loader != null)
			{
				this.loader.cleanup();
				this.loader = null;
			}
		}

		/**
		 * Releases the listener at once, even mid-download, then cancels with interruption;
		 * AsyncTask then routes the result to onCancelled instead of onPostExecute.
		 */
		public void cancelImageLoading()
		{
			if (this.loader != null)
			{
				this.loader.cleanup();
				this.loader = null;
			}
			if (!this.isCancelled())
			{
				this.cancel(true);
			}
		}
	}

	public ImageLoader(String urlString, ImageLoaderListener listener, int defaultImageResource)
	{
		this.urlString = urlString;
		this.listener = listener;
		this.defaultImageResource = defaultImageResource;
	}

	public String getUrlString()
	{
		return urlString;
	}

	public void setUrlString(String urlString)
	{
		this.urlString = urlString;
	}

	private Bitmap load()
	{
		Bitmap bitmap;

		if (this.urlString != null)
		{
			try
			{
				URL imageURL = new URL(this.urlString);
				HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
				// Closed on every path, so no download keeps its socket
				try
				{
					connection.setDoInput(true);
					connection.connect();
					InputStream inputStream = connection.getInputStream();

					// decodeStream returns null for data it cannot decode; that null reaches the
					// listener, because only an IOException switches to the default image.
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch (IOException e)
			{
				bitmap = this.loadDefaultImage();
			}
		}
		else
		{
			bitmap = this.loadDefaultImage();
		}

		return bitmap;
	}

	private Bitmap loadDefaultImage()
	{
		// Runs on the background thread as well; the cast requires the resource to be a bitmap
		// drawable.
		BitmapDrawable bd = ((BitmapDrawable) PrayerApplication.getAppContext().getResources().getDrawable(this.defaultImageResource));
		return bd.getBitmap();
	}

	private void cleanup()
	{
		this.listener = null;
	}

	public static interface ImageLoaderListener
	{
		public void onImageLoaded(Bitmap image);
	}
}
