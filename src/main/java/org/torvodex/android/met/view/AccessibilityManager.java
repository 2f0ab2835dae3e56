/*
 * Walks a view tree and sets content descriptions on its leaf views. The text either comes from
 * each leaf's string tag, looked up through the shared UITextRetrieve, or is one fixed string.
 * Both walks recurse through ViewGroups and set text only on non-group views.
 */
package org.torvodex.android.met.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.torvodex.android.met.content.UITextRetrieve;

public class AccessibilityManager {

	private static AccessibilityManager instance;
	
	private final UITextRetrieve mRetrieve;
	
	public AccessibilityManager()
	{
		mRetrieve = UITextRetrieve.getInstance();
	}
	
	public static AccessibilityManager getInstance()
	{
		if(instance == null)
		{
			instance = new AccessibilityManager();
		}
		return instance;
	}
		
	public void setContentDescriptionUsingTag(View root)
	{
		if(root instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) root;
			
			for(Integer x = 0; x < group.getChildCount(); x++)
			{
				setContentDescriptionUsingTag(group.getChildAt(x));
			}
		}
		else
		{
			// The tag must be a String or null; any other tag object makes this cast throw.
			String accessibilityKey = (String) root.getTag();
			// Tags ending in .otf are font file names, which FontSetter also reads from tags, so
			// they are not looked up as accessibility keys.
			if(accessibilityKey != null  && !accessibilityKey.endsWith(".otf"))
			{
				String accessibilityHint = mRetrieve.retrieveAccessibilityHint(root.getContext(), accessibilityKey);
				// An empty lookup result leaves the view's existing description in place.
				if(!TextUtils.isEmpty(accessibilityHint))
				{
					root.setContentDescription(accessibilityHint);
				}
			}
		}
	}

     public void setContentDescriptionUsingString(View root, String accessibilityString){
          if(root instanceof ViewGroup)
          {
               ViewGroup group = (ViewGroup) root;

               for(Integer x = 0; x < group.getChildCount(); x++)
               {
                    setContentDescriptionUsingString(group.getChildAt(x), accessibilityString);
               }
          }
          else
          {
               // A null or empty string changes no view.
               if(!TextUtils.isEmpty(accessibilityString))
               {
                    root.setContentDescription(accessibilityString);
               }
          }
     }
		
}
