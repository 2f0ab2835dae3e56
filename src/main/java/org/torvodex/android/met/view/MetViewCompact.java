/*
 * Reports whether a view is in a layout pass. It uses isInLayout on API 18 and up; otherwise it
 * checks whether a caller's method name contains "layout".
 */
package org.torvodex.android.met.view;

import android.os.Build;
import android.view.View;

public class MetViewCompact {

	public static boolean inLayout(View view)
	{
		boolean in;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			in = view.isInLayout();
		}
		else
		{
			StackTraceElement[] trace =  Thread.currentThread().getStackTrace();
			in = trace[3].getMethodName().contains("layout");
		}
		
		return in;
	}
	
}
