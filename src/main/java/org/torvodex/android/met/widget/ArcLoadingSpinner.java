package org.torvodex.android.met.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.torvodex.android.met.R;

/**
 * The ArcLoadingSpinner is a simple circular view, comprised of a circular arc used as a loading spinner.  The coloration of this
 * view is directed by the use of a color resource, given to this view using a styleable attribute within the xml.
 * 
 * The default drawn size of this view is set by the size defined in the dimensions for the app.  This way, each instance of this view
 * shares the same physical dimensions.
 *
 */
public class ArcLoadingSpinner extends View
{


	/**
	 * Arc animator.  This animates the sweep value of the arc such that it continuously increases to 360, and once there, it
	 * decreases back to 0, and then repeat this cycle.
	 *
	 */
	class SpinAnimation extends Animation
	{
		/**
		 * Set once the cycle in which a deferred cancel takes effect has finished; after that,
		 * frames are ignored until reset().
		 */
		private boolean mCanceled;
		/**
		 * Set by cancel(), so a stop request waits for the arc to finish a full ascending sweep;
		 * cleared by reset().
		 */
		private boolean mCancelAfterNextCycle;

		@Override
		public void cancel()
		{
			// Defers the real cancel until a cycle ends with a full 360 degree sweep, so the arc
			// never stops part-drawn.
			mCancelAfterNextCycle = true;
		}

		@Override
		public void reset()
		{
			super.reset();
			mCanceled = false;
			mCancelAfterNextCycle = false;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			if (!mCanceled)
			{
				super.applyTransformation(interpolatedTime, t);
				// Ascending cycles sweep 0 to 360 and descending ones sweep -360 to 0. At
				// interpolatedTime 0.25 this gives 90 or -270.
				mCurrentSweepAngle = (mAscending ? 0 : -360) + interpolatedTime * 360;
				invalidate();
				if (interpolatedTime == 1.0)
				{
					mAscending = !mAscending;
					// Only true right after an ascending cycle, so stopping always leaves a full
					// circle.
					if (mCancelAfterNextCycle && mCurrentSweepAngle == 360.0)
					{
						mCanceled = true;
						super.cancel();
					}
				}
			}
		}
	}

	private RectF mOval;
	private Paint mPaint;
	private Animation mAnimation;
	private boolean mAscending;
	private boolean mStopAnimation = false;
	private float mCurrentSweepAngle;
	private int mDefaultSize;

	public ArcLoadingSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray att = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcLoadingSpinner, 0, 0);
		ColorStateList colorList = att.getColorStateList(R.styleable.ArcLoadingSpinner_arcColor);
		mDefaultSize = context.getResources().getDimensionPixelSize(R.dimen.arc_loader_size);

		int colorInt;
		if (colorList != null) colorInt = colorList.getDefaultColor();
		else colorInt = getResources().getColor(R.color.exhibitions);
		att.recycle();

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(colorInt);
		mOval = new RectF();
		mAscending = true;
		mCurrentSweepAngle = 0;
		mAnimation = new SpinAnimation();
		// Every instance starts spinning as soon as it is constructed.
		startSpinner();
	}

	protected void startSpinner()
	{
		mStopAnimation = false;
		mAnimation.reset();
		mAnimation.setDuration(1000);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
				// Runs once per cycle. The visibility change and cancel() only mark the stop, and
				// the arc finishes its sweep first.
				if (mStopAnimation)
				{
					ArcLoadingSpinner.this.setVisibility(View.GONE);
					mAnimation.cancel();
				}
			}
		});

		startAnimation(mAnimation);
	}

	protected void stopSpinner()
	{
		mStopAnimation = true;
		// Ends the infinite repeat. The animation stops after one more cycle instead of looping.
		mAnimation.setRepeatCount(1);
	}

	@Override
	public void setVisibility(int visibility)
	{
		int previousVisibility = this.getVisibility();
		super.setVisibility(visibility);
		// Only a real change restarts or stops the spinner, so repeated VISIBLE calls do not reset
		// the sweep.
		if (visibility != previousVisibility)
		{
			if (visibility == VISIBLE) startSpinner();
			else stopSpinner();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (this.getVisibility() == VISIBLE)
		{

			// Alpha 200 of 255 gives a translucent white wash over the whole view behind the arc.
			canvas.drawColor(Color.argb(200, 255, 255, 255));

			// Centres a square of mDefaultSize. With a width of 300 and a size of 100, left is
			// 100.
			int left = (getWidth() - mDefaultSize) / 2;
			int top = (getHeight() - mDefaultSize) / 2;

			mOval.set(left, top, left + mDefaultSize, top + mDefaultSize);
			// The sweep starts at 0 degrees (3 o'clock), and useCenter draws a filled wedge rather
			// than a ring.
			canvas.drawArc(mOval, 0, mCurrentSweepAngle, true, mPaint);
		}
	}

	/**
	 * Sets the color of the arc loader to the defined color resource.
	 * @param colorId 
	 * 		The R.color resource of the color that will be set.
	 */
	public void setColor(int colorId)
	{
		// If the resource is not found, the paint gets 0, a fully transparent color, and the arc
		// disappears.
		int colorInt = 0;
		try
		{
			colorInt = getResources().getColor(colorId);
		}
		catch (Resources.NotFoundException e)
		{
		}

		mPaint.setColor(colorInt);
		invalidate();
	}
}
