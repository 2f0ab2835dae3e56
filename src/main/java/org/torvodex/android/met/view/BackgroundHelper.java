/*
 * Sets a view's background drawable, using setBackgroundDrawable on API 15 and below and
 * setBackground on newer devices.
 */
package org.torvodex.android.met.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class BackgroundHelper {

	@SuppressWarnings("deprecation")
	public static void setBackground(View v, Drawable d)
	{
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			v.setBackgroundDrawable(d);
		}
		else
		{
			v.setBackground(d);
		}
	}
	
}
