/*
 * Finds the Activity behind a Context by unwrapping ContextWrapper layers through getBaseContext.
 * It returns null when the chain ends at a context that is not an Activity.
 */
package org.torvodex.android.met.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtil {

	public static Activity getActivity(Context context) {
		
		while(context instanceof ContextWrapper && !(context instanceof Activity))
		{
			context = ((ContextWrapper) context).getBaseContext();
		}
		
		Activity activity = null;
		
		if(context instanceof Activity)
		{
			activity = (Activity) context;
		}

		return activity;
	}

}
