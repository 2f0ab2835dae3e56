package org.torvodex.android.met.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import org.torvodex.android.met.view.MetViewCompact;

/**
 * The MetEmptyView is really just an error view. Used to notify the user that content is missing, or the list is empty.
 *
 */
public class MetEmptyView extends TextView
{
	private boolean mIsAnimating;
	private boolean mShowError;
	/**
	 * The visibility requested while an animation or a layout pass runs, or -1 when none is pending.
	 */
	private int mVisibility;

	//handles the error view when it exits the screen from the error animation.
	private Animator.AnimatorListener mListener = new Animator.AnimatorListener()
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
			mIsAnimating = true;
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			mIsAnimating = false;
			// Applies the latest request made during the animation. A value of -1 means none,
			// which setVisibility ignores.
			setVisibility(mVisibility);
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
		}
	};

	//applies the request saved during a layout pass
	private Runnable mReplay = new Runnable()
	{
		@Override
		public void run()
		{
			setVisibility(mVisibility);
		}
	};

	public MetEmptyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mShowError = true;
	}

	/**
	 * Sets the status of the error view, to determine whether an error message should be shown or a blank screen
	 * @param show
	 * 			Whether the error view should show an error, or be blank.
	 */
	public void setShowErrorMessage(boolean show)
	{
		mShowError = show;
		// Needed because draw() reads mShowError, and the flag alone does not trigger a redraw.
		invalidate();
	}

	/**
	 * Overrides the standard android visibility system, animating the view in and out instead of
	 * changing its visibility directly.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		//-1 marks that no visibility request is pending
		if (visibility == -1) return;

		//save the requested visibility, it is applied once the current animation ends.
		mVisibility = visibility;

		//don't do anything if the view is animating, the listener applies the request once it ends
		if (mIsAnimating) return;
		//nor in layout, the request is replayed once the layout pass is over
		if (MetViewCompact.inLayout(this))
		{
			post(mReplay);
			return;
		}

		// Clears the pending request before animating, so onAnimationEnd does not replay this same
		// call.
		mVisibility = -1;
		mIsAnimating = true;

		if (visibility == VISIBLE)
		{
			//reset the translation so the view fades in at its resting position.
			this.setTranslationY(0);
			this.setAlpha(0);

			// Waits one second before fading in, so short-lived empty states may finish before the
			// view appears.
			this.animate()
					.setStartDelay(1000)
					.alpha(1)
					.setListener(mListener)
					.start();
		}
		else
		{
			// Slides the view down by its own height instead of hiding it.
			this.animate()
					.translationY(this.getHeight())
					.setListener(mListener)
					.start();
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		if (getVisibility() == VISIBLE)
		{
			// When errors are hidden, a blank white area replaces the text.
			if (!mShowError)
			{
				canvas.drawColor(Color.WHITE);
			}
			else
			{
				super.draw(canvas);
			}
		}
	}
}
