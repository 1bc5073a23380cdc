package com.velnevik.icolleague2.cmp.message.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * Shows the first frame of a local video in an ImageView. Frames are made off the UI thread and
 * kept in a small memory cache by path. The ImageView's tag must be the path: a recycled row whose
 * tag changed meanwhile keeps its new picture.
 */
public class MyVideoThumbLoader {

	private final LruCache<String, Bitmap> lruCache;

	public MyVideoThumbLoader() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		lruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	private void addVideoThumbToCache(String path, Bitmap bitmap) {
		if (getVideoThumbToCache(path) == null && bitmap != null) {
			lruCache.put(path, bitmap);
		}
	}

	private Bitmap getVideoThumbToCache(String path) {
		return lruCache.get(path);
	}

	public void showThumbByAsynctack(String path, ImageView imgview) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		Bitmap cached = getVideoThumbToCache(path);
		if (cached == null) {
			new MyBobAsynctack(imgview, path).execute(path);
		} else {
			imgview.setImageBitmap(cached);
		}
	}

	class MyBobAsynctack extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imgView;
		private final String path;

		public MyBobAsynctack(ImageView imageView, String path) {
			this.imgView = imageView;
			this.path = path;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(params[0], MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96);
				addVideoThumbToCache(params[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && path.equals(imgView.getTag())) {
				imgView.setImageBitmap(bitmap);
			}
		}
	}
}
