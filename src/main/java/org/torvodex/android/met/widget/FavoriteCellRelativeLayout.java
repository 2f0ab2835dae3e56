/*
 * Paints a solid vertical strip, mStripWidth pixels wide, along the right edge of a relative
 * layout, in the color passed to setStripColor.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.torvodex.android.met.R;

public class FavoriteCellRelativeLayout extends RelativeLayout
{
	private int mStripWidth;
	private Paint mPaint = new Paint();

	public FavoriteCellRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mStripWidth = context.getResources().getDimensionPixelSize(R.dimen.favorite_strip_width);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The children draw first, so the strip paints over any child that reaches the right edge;
		// the paint stays black until setStripColor is called.
		super.dispatchDraw(canvas);
		canvas.drawRect(getWidth() - mStripWidth, 0, getWidth(), getHeight(), mPaint);
	}

	public void setStripColor(int color)
	{
		mPaint.setColor(color);
		invalidate();
	}
}
