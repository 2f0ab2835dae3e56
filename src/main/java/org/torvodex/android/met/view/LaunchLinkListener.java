/*
 * Handles a click by first calling an optional chained listener and then starting an activity for
 * an intent built from the stored link. The intent uses ACTION_VIEW unless another action was
 * given.
 */
package org.torvodex.android.met.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class LaunchLinkListener implements View.OnClickListener {

	private String mLink;
	private String mAction = Intent.ACTION_VIEW; 
	private View.OnClickListener mListener;
	
	public LaunchLinkListener(String link)
	{
		mLink = link;
	}
	
	public LaunchLinkListener(String link, String action) {
		mLink = link;
		mAction = action;
	}

	/**
	 * Returns this, so the call can be chained onto the constructor.
	 */
	public LaunchLinkListener setListener(View.OnClickListener l)
	{
		mListener = l;
		return this;
	}
	
	@Override
	public void onClick(View v)
	{
		if(mListener != null)
		{
			mListener.onClick(v);
		}
		Intent intent = new Intent();
		intent.setType("text/plain");
		intent.setData(Uri.parse(mLink));
		intent.setAction(mAction);
		v.getContext().startActivity(intent);
	}
	
}
