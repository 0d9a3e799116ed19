package com.bridatro.goalus.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridatro.goalus.SingletonHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Process-wide singleton that downloads the help image from the URL given to setURL and caches it
 * per URL.
 */
public class HelpImageManager
{
	/**
	 * volatile lets the double-checked locking in getInsatnce publish a fully constructed
	 * instance.
	 */
	private volatile static HelpImageManager self;
	
	// must be set via setURL before loading an image
	private String URL_PATTERN;
	
	// sample size, raised after each OutOfMemoryError while decoding
	int scale = 1;
	// SoftReference lets the GC reclaim cached bitmaps when memory runs low
	private HashMap<String, SoftReference<Bitmap>> helpImage = new HashMap<String, SoftReference<Bitmap>>();
	
	public void setURL(final String urlPattern)
	{
		URL_PATTERN = urlPattern;
	}

	public String getURL()
	{
		return URL_PATTERN;
	}

	private HelpImageManager()
	{
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static HelpImageManager getInsatnce()
	{
		
		if (self == null) {
			synchronized (HelpImageManager.class) {
				if (self == null) {
					self = new HelpImageManager();
				}
			}
		}
		return self;
	}
	
	public void setActivity(Activity activ)
	{
	}
	
	/**
	 * Returns true only while the bitmap for the current URL is still held. A cleared soft
	 * reference counts as absent.
	 */
	public boolean haveInCatch()
	{
		if (!helpImage.containsKey(URL_PATTERN))
			return false;
		else if (helpImage.get(URL_PATTERN).get() == null)
			return false;
		else
			return true;
	}
	
	/**
	 * May return null if the download or decode fails. That null is stored, but because its
	 * reference is empty the next call retries the load.
	 */
	public Bitmap getImage(){
		Bitmap result = null;
		
		if (!helpImage.containsKey(URL_PATTERN)) {
			result = getImageBitmap();
			putImage(URL_PATTERN, result);
			
		} else {
			SoftReference<Bitmap> temp = helpImage.get(URL_PATTERN);
			if(temp!=null)
				result=temp.get();
			
			if (result == null) {
				helpImage.remove(URL_PATTERN);
				result = getImageBitmap();
				putImage(URL_PATTERN, result);
			}
		}
	
		return result;
		
	}
	
	private void putImage(String url, Bitmap bm) {
		helpImage.put(url, new SoftReference<Bitmap>(bm));
		
	}
	
	private Bitmap getImageBitmap() {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// use 16KB temp array so that decoder reuses this
		options.inTempStorage = new byte[16 * 1024];
		
		// Always loads the URL currently set on the singleton.
		return LoadImage(getInsatnce().getURL(), options);
		
	}
	
	/**
	 * After each OutOfMemoryError, the decode is retried with inSampleSize one higher. For
	 * example, two failures decode at inSampleSize 3. Once scale exceeds 32 the method resets
	 * scale and returns null.
	 */
	private Bitmap LoadImage(String url, BitmapFactory.Options options) {
		if (scale > 32) {
			scale = 1;
			return null;
		}
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = OpenHttpConnection(url);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			// A successful decode resets sampling for the next image.
			scale = 1;
			if (in != null)
				in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError o) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e2) {
				}
			}
			System.gc();// do something here to get some memory back
			scale++;
			options = new BitmapFactory.Options();
			// use 16KB temp array so that decoder reuses this
			options.inTempStorage = new byte[16 * 1024];
			options.inSampleSize = scale;
			return LoadImage(url, options);
		}
		return bitmap;
	}
	
	// returns null if the connection fails or the response is not 200
	private InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		
		try {
			// A non-HTTP URL fails this cast, and the catch below turns that into a null stream.
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
		}
		return in;
	}
}
