/*
 * A sliding notification panel whose title and text are set by callers. A tap anywhere on it, or
 * on its close view, runs the matching optional listener and then slides the panel down out of
 * view. show makes it visible and slides it back to its resting position.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.torvodex.android.met.R;

public class NotificationLayout extends RelativeLayout
{
	TextView mView;
	TextView mText;
	TextView mClose;
	
	private TextView mTitle;
	
	View.OnClickListener mCloseListener;
	View.OnClickListener mViewListener;
	
	public NotificationLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Children are looked up by id once inflation finishes, so setText, setTitle and the close
		// handling work only when the inflated layout contains these ids.
		mText = (TextView)findViewById(R.id.text);
		mClose = (TextView)findViewById(R.id.close);
		mView = (TextView)findViewById(R.id.view);
		mTitle = (TextView)findViewById(R.id.title);
		
		setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{				
				if (mViewListener != null) mViewListener.onClick(v);
				
				hide();
			}
		});
		
		mClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{			
				if (mCloseListener != null) mCloseListener.onClick(v);
				
				hide();
			}
		});
	}
	
	public void setText(String text)
	{
		mText.setText(text);
	}
	
	public void setTitle(String text)
	{
		mTitle.setText(text);
	}
	
	public void setOnCloseListener(View.OnClickListener listener)
	{
		mCloseListener = listener;
	}
	
	public void setOnViewListener(View.OnClickListener listener)
	{
		mViewListener = listener;
	}
	
	public void show()
	{
		setVisibility(View.VISIBLE);
		animate().translationY(0).start();		
	}
	
	public void hide()
	{
		// Only translates the panel down by its own height; its visibility is left unchanged.
		animate().translationY(getHeight()).start();	
	}
	
}
