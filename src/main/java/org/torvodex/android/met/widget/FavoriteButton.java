/*
 * Draws a white, shadowed circle behind the content of this FloatingActionButton subclass, sized
 * from the smaller measured side, before the children draw over it.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FavoriteButton extends FloatingActionButton
{
	final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final RectF mBackgroundOval = new RectF();

	public FavoriteButton(Context context, AttributeSet attrs)
	{
		
		super(context, attrs);
		// A software layer is used so that the shadow layer set on mBgPaint is drawn around the
		// oval and not just around text.
		setLayerType(View.LAYER_TYPE_SOFTWARE, mBgPaint);
	}


	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		final float width = getMeasuredWidth();
		final float height = getMeasuredHeight();

		// Draw the background oval
		final float circleDiam = Math.min(width, height);
		mBgPaint.setColor(Color.WHITE);
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgPaint.setShadowLayer(5, 0, 3.5f,  Color.argb(100, 0, 0, 0));

		// The oval is inset 10 px from the top-left corner only, so a 100 x 120 view gets an oval
		// from 10 to 90 on both axes.
		mBackgroundOval.set(10F, 10F, circleDiam - 10F, circleDiam - 10);
		canvas.drawOval(mBackgroundOval, mBgPaint);

		super.dispatchDraw(canvas);

	}
}
