package org.torvodex.android.met.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.torvodex.android.met.R;

/**
 * Round action button whose icon is the child ImageView favorite_icon, so subclasses can draw
 * beneath it in dispatchDraw.
 */
public class FloatingActionButton extends FrameLayout
{
	public FloatingActionButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setImageResource(int resId)
	{
		((ImageView) findViewById(R.id.favorite_icon)).setImageResource(resId);
	}
}
