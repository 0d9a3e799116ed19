/*
 * Downloads team shirt images by abbreviation and keeps them in two in-memory caches: a map of
 * soft references that getImage checks first, and a size-bounded LruCache of bitmaps that getImage
 * fills after each download. The single instance is created lazily by getInsatnce using
 * double-checked locking, and it registers itself with SingletonHolder when constructed. A key
 * that is missing, or whose soft reference the collector has cleared, leads to a blocking network
 * fetch in getImageBitmap. The goalkeeper methods take the same path with a fixed key.
 */
package com.bridatro.goalus.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import com.bridatro.goalus.SingletonHolder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class PlayerShirtManager  {

	private static final String GOALKEEPER_TAG = "goalkeeper";

	/**
	 * Marked volatile so that threads passing the unlocked null check in getInsatnce see a fully
	 * constructed instance.
	 */
	private static volatile PlayerShirtManager self;

	/**
	 * Soft references let the garbage collector reclaim drawables under memory pressure, and
	 * getImage treats a cleared reference as a cache miss.
	 */
	private HashMap<String, SoftReference<BitmapDrawable>> shirts;
	private LruCache<String, Bitmap> mMemoryCache;

	private static final int DOWNLOAD_TIMEOUT = 20*1000;

	private PlayerShirtManager() {
		// The maximum heap is taken in kilobytes and one eighth of it becomes the capacity, the
		// same unit sizeOf reports; for example, a 64 MB heap gives 65536 KB and a cache of 8192
		// KB.
		int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = memClass / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};

		shirts = new HashMap<String, SoftReference<BitmapDrawable>>();
	    SingletonHolder.getInsatnce().registerSingleton(this);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
        // The first bitmap stored under a key is kept, and later bitmaps for that key are ignored
        // while it remains cached.
        if (getBitmapFromMemCache(key) == null)
        {
            mMemoryCache.put(key, bitmap);
        }
	}

	public Bitmap getBitmapFromMemCache(String key)
	{
    	return mMemoryCache.get(key);
	}

	public static PlayerShirtManager getInsatnce() {
		if (self == null) {
			synchronized (PlayerShirtManager.class) {
				// The second check under the lock stops two threads that both saw null from each
				// creating an instance.
				if(self == null) {
					self = new PlayerShirtManager();
				}
			}
		}

		return self;
	}

	public boolean haveInCatch(String abbr) {
		// True only when abbr has an entry whose drawable has not yet been collected.
		return !(!shirts.containsKey(abbr) || shirts.get(abbr).get() == null);
	}

	public BitmapDrawable getImage(String abbr) {
		BitmapDrawable b;

		if (shirts.containsKey(abbr)) {
			b = shirts.get(abbr).get();

			// The collector has cleared the reference, so the stale entry is dropped and the image
			// is downloaded again.
			if (b == null) {
				shirts.remove(abbr);

				b = getImageBitmap(abbr);
				// putImage runs even when the download returned null, which leaves an entry that
				// haveInCatch still reports as absent.
				putImage(abbr, b);

				if(b!=null && b.getBitmap()!=null)
	            {
	                this.addBitmapToMemoryCache(abbr, b.getBitmap());
	            }
			}
		} else {
			b = getImageBitmap(abbr);
			putImage(abbr, b);

            if(b!=null && b.getBitmap()!=null)
            {
                this.addBitmapToMemoryCache(abbr, b.getBitmap());
            }
		}

		return b;
	}

	private void putImage(String abbr, BitmapDrawable b) {
		shirts.put(abbr, new SoftReference<BitmapDrawable>(b));
	}

	public boolean haveGoalkeeperInCatch() {
		return haveInCatch(GOALKEEPER_TAG);
	}

	public BitmapDrawable getGoalkeeperImage() {
		return getImage(GOALKEEPER_TAG);
	}

	/**
	 * Returns null on an I/O error or out of memory. The connect and read steps are each bounded
	 * by DOWNLOAD_TIMEOUT, which is 20 s.
	 */
	private BitmapDrawable getImageBitmap(String abbr) {
		// The abbreviation becomes the file name of a PNG in the URL path.
		String url = String.format("https://s3-eu-west-1.amazonaws.com/shirts.example/teamshirtimages/iPhone_v2/%s.png", abbr);
		BitmapDrawable bitmap =null;
		InputStream is = null;

		try {
			URL aURL = new URL(url);
			URLConnection conn;
			conn = aURL.openConnection();
			conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
			conn.setReadTimeout(DOWNLOAD_TIMEOUT);
			conn.connect();
			is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// BitmapDrawable decodes the image from the buffered stream, and an OutOfMemoryError
			// during decoding is caught below, leaving the result null.
			bitmap = new BitmapDrawable(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			Log.e("PlayerShirtManager", "getImageBitmap Error getting bitmap with abbr=" + abbr, e);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("PlayerShirtManager", "getImageBitmap Error closing stream for abbr=" + abbr, e);
				}
			}
		}

		return bitmap;
	}
}
