/*
 * Keeps bitmaps in a process-wide LRU map keyed by URL, serving as the in-memory image cache for
 * Volley's ImageLoader. getInstance builds the single instance on its first call, with a byte
 * budget taken from the device memory class. sizeOf charges each entry by its bitmap byte count,
 * so eviction follows that same budget.
 */
package org.torvodex.android.met.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class NetworkImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
	private static final Object LOCK = new Object();
	private static NetworkImageCache sInstance;
	float mPerMegabyte = (float)0.000001;
	float mPerKilobyte = (float)0.001;

	public static NetworkImageCache getInstance(Context context)
	{
		if (sInstance == null)
		{
			synchronized (LOCK)
			{
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				int memClass = am.getMemoryClass();
				// The memory class is in megabytes; this turns it into one eighth of that amount
				// in bytes. For example, 64 MB gives 8,388,608 bytes, in the same units that
				// sizeOf returns.
				memClass = memClass * 1024 * 1024 / 8;
				
				// The second check inside the lock stops a thread that waited on LOCK from
				// replacing an instance another thread has just created.
				if (sInstance == null) sInstance = new NetworkImageCache(context, memClass);
			}
		}

		return sInstance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value)
	{
		return value.getByteCount();
	}

	private NetworkImageCache(Context context, int size)
	{
		super(size);
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		put(url, bitmap);
	}
	
	private Bitmap decodeBitmap(Bitmap  bitmap)
	{
		String sizeReport = ("   Original to Decoded: " + bitmap.getByteCount() * mPerMegabyte + " MB --> ");

		final BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.outHeight = bitmap.getHeight();
		options.outWidth = bitmap.getWidth();
				
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 400);
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		byte[] bitmapData = stream.toByteArray();
		
		sizeReport = sizeReport + (bitmapData.length * mPerKilobyte + " KB");
		
		return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);
	}
	
	 public static int calculateInSampleSize(BitmapFactory.Options options, int reqHeight) 
	 { // Raw height of image
	     // Doubles the factor while half the height divided by it still exceeds reqHeight. With
	     // height 1700 and reqHeight 400 the values are 850, 425 and 212, so the result is 4;
	     // heights up to reqHeight return 1.
	     final int height = options.outHeight;
	     int inSampleSize = 1;

	     if (height > reqHeight) 
	     {
	         final int halfHeight = height / 2;

	         // Calculate the largest inSampleSize value that is a power of 2 and keeps the
	         // halved height larger than the requested height.
	         while ((halfHeight / inSampleSize) > reqHeight) 
	         {
	             inSampleSize *= 2;
	         }
	     }
	     return inSampleSize;
	 }
}
