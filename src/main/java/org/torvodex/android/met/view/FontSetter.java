/*
 * Applies typefaces from the fonts/ asset folder to the TextViews in a view tree. The typeface is
 * either one given typeface for all of them or the one named by each TextView's string tag. The
 * tag-based walk also passes each visited view to AccessibilityManager, which reads the same tags.
 */
package org.torvodex.android.met.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontSetter {
	
	private static final String defaultFont = "Gotham";

	public static void setFont(View v, Typeface typeface)
	{
		if(v instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) v;
			for(int i=0;i<group.getChildCount();i++)
			{
				setFont(group.getChildAt(i), typeface);
			}
		}
		else if(v instanceof TextView) 
		{
			TextView tv = (TextView) v;
			
			tv.setTypeface(typeface);
		}
		
	}
	
	public static Typeface createTypeface(Context context, String name)
	{
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
	}
	
	public static void setFontUsingTag(View v)
	{
		if(v instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) v;
			for(Integer i=0;i<group.getChildCount();i++)
			{
				setFontUsingTag(group.getChildAt(i));
			}
		}
		else if(v instanceof TextView) 
		{
			TextView tv = (TextView) v;

			String name = (String) tv.getTag();
			
			if(name != null)
			{
				try
				{
					// Load failures, such as a missing asset, are caught and ignored, so the view
					// keeps its current typeface.
					Typeface tf = Typeface.createFromAsset( v.getContext().getAssets(), "fonts/" + name );
					tv.setTypeface(tf);
				}
				catch ( Throwable t )
				{
				}
			}
		}
		// This also runs for groups, so the descriptions for each whole subtree come from the same
		// tags.
		AccessibilityManager.getInstance().setContentDescriptionUsingTag(v);
	}
}
