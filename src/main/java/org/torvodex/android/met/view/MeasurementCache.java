package org.torvodex.android.met.view;

import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.HashMap;

/**
 * Measured sizes live in static maps keyed by class name, then by measurement id. Every instance
 * shares them until clear().
 */
public class MeasurementCache {

	/**
	 * This is returned on every miss and is one shared object, so callers must not modify it.
	 */
	public static final MarginLayoutParams NULL_PAIR = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	
	public static final HashMap<String, HashMap<String, MarginLayoutParams>> CACHED_DIMENSIONS
			= new HashMap<String, HashMap<String, MarginLayoutParams>>();
	
	private String mType;
	private String mMeasurementId;
	
	/*
	 * If the cache is key'd off of the id, then we must generate one in advance
	 * @param type type to associate the tag to
	 * @param measurementId id to associate the key to
	 */
	public MeasurementCache(Class type, String measurementId)
	{
		mType = type.getName();
		mMeasurementId = measurementId;
	}
	
	/*
	 * If we are not going to use a key'd off of what is visible on the screen we will have to etiher
	 * 	present the data anyway to get it added (and assign the id in time), or add it later.
	 * @param type type to associate the tag to
	 */
	public MeasurementCache(Class type)
	{
		mType = type.getName();
	}
	
	public void setMeasuredDimension(int newWidth, int newHeight)
	{
		// Without an id, the measurement is dropped, so set one first through setId or the
		// two-argument constructor.
		if(mMeasurementId != null)
		{
			HashMap<String, MarginLayoutParams> cache = CACHED_DIMENSIONS.get(mType);
			
			if(cache == null)
			{
				cache = new HashMap<String, MarginLayoutParams>();
				CACHED_DIMENSIONS.put(mType, cache);
			}
			
			// A repeated id overwrites the earlier size.
			MarginLayoutParams dimensions = new MarginLayoutParams(newWidth, newHeight);
			cache.put(mMeasurementId, dimensions);
		}
	}
	
	public MarginLayoutParams getMeasuredDimension()
	{
		return getDimensions(mType, mMeasurementId);
	}
	
	public void setId(String id)
	{
		mMeasurementId = id;
	}
	
		
	/**
	 * A null type or id, an unknown type, or an unknown id all yield NULL_PAIR, never null.
	 */
	public static MarginLayoutParams getDimensions(String type, String id)
	{
		MarginLayoutParams dimensions = null;
		
		if(id != null && type != null)
		{
			HashMap<String, MarginLayoutParams> cache = CACHED_DIMENSIONS.get(type);
			if(cache != null)
			{
				dimensions = cache.get(id);
			}
		}
		if(dimensions == null)
		{
			dimensions = NULL_PAIR;
		}
		
		return dimensions;
	}
	
	public interface MeasureCaching
	{
		public void setMeasurementCache(MeasurementCache cache);
		public String getMeasurementId();
	}
	
	public static void log(String message, int width, int height)
	{
	}

	/**
	 * Returns the text after the last "/". For example, "a/b/c" gives "c", and "a/b/" gives "b"
	 * because split drops trailing empty strings.
	 */
	public String getId() {
		String[] id = mMeasurementId.split("/");
		
		return id[id.length-1];
	}

	public static void clear() {
		CACHED_DIMENSIONS.clear();
	}
	
}
