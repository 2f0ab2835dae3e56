/*
 * Lets the user drag, fling or tap a panel between open (translationY 0) and closed (the offset
 * from setMinOffset), with an arrow child rotating to match. onTouch records at ACTION_DOWN
 * whether the press hit the panel and its starting translation, then feeds the GestureDetector. A
 * release that was neither a fling nor consumed by the detector closes the panel if it sits past
 * half the parent's height, else opens it.
 */
package org.torvodex.android.met.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import org.torvodex.android.met.R;

public class LocationPanelTouchListener implements View.OnTouchListener {
	
	/**
	 * Closed position and the upper bound of clamp; until setMinOffset is called it is 0, which
	 * pins the panel open.
	 */
	private int mInitialOffset;
	private View mView;
	private View mCaret;
	private GestureDetector mDetector;
	private int mCurrentTranslateY; 
	
	private boolean mFling;
	private boolean mHandle;
	
	private Rect mRect = new Rect();
	
	public LocationPanelTouchListener(View view)
	{
		mView = view;
		
		mCaret = mView.findViewById(R.id.location_arrow);
		
		mDetector = new GestureDetector(mView.getContext(), mGestureListener);
	}

	/**
	 * Limits a translation to 0..mInitialOffset; with an offset of 300, 350 gives 300 and -20
	 * gives 0.
	 */
	int clamp(int y)
	{
		return Math.max(0, Math.min(mInitialOffset, y));
	}

	public void setMinOffset(int value)
	{
		mInitialOffset = value;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mFling = false;
			mHandle = viewWasTouched(event);
			mCurrentTranslateY = (int) mView.getTranslationY();
		}
		
		if (!mDetector.onTouchEvent(event) && mHandle && !mFling && event.getAction() == MotionEvent.ACTION_UP) {
			if(mView.getTranslationY() > ((View) mView.getParent()).getHeight()/2)
			{
				closeAnimation();
			}
			else
			{
				openAnimation();
			}
			
		}
		
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			mHandle = false;
		}
		
		// Only presses that began on the panel claim the rest of the gesture; after ACTION_UP this
		// is false again.
		return mHandle;
	}
	
	GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			if(mHandle)
			{
				int direction = 1;
				try{
					// Uses the total finger movement since the down event, added to the
					// translation captured then, rather than the distance since the last call.
					direction = (int) (e2.getY() - e1.getY());
				}catch(NullPointerException e){}
				mView.setTranslationY(clamp(mCurrentTranslateY + direction));
			}

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
				boolean touched = viewWasTouched(e);

			if(touched)
			{
				// A tap when the panel is fully open closes it; at any other translation,
				// including mid-drag, the tap opens it.
				if(mView.getTranslationY() == 0)
				{
					closeAnimation();
				}
				else
				{
					openAnimation();
				}
			}
			
			return touched;
		}
		
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
			
			if(mHandle)
			{
				// The flag is set inside the detector call that onTouch evaluates first, so the
				// same ACTION_UP skips the snap there.
				mFling = true;
				int direction = 1;
				try{
					direction = (int) (e2.getY() - e1.getY());
				}catch(NullPointerException e){}
				// Upward movement (a negative y change) opens the panel; anything else closes it.
				if (direction < 0) {
					openAnimation();
				} else {
					closeAnimation();
				}
			}
	        return false;
		}
	
	};
	
	void openAnimation()
	{
		mView.animate().translationY(0).start();
		rotateArrow(mCaret, false);
	}
	
	void closeAnimation()
	{
		mView.animate().translationY(mInitialOffset).start();
		rotateArrow(mCaret, true);
	}
	
	private void rotateArrow(View view, boolean isExpanded) {
		RotateAnimation rotateAnimation;
		
		if (!isExpanded) {
			rotateAnimation = new RotateAnimation(0f, 180f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		} else {
			rotateAnimation = new RotateAnimation(180f, 0f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		}
		
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(500);
		// Keeps the final angle after the 500 ms spin; false (opening) turns 0 to 180 degrees,
		// true turns back.
		rotateAnimation.setFillAfter(true);
		view.startAnimation(rotateAnimation);
	}
	
	private boolean viewWasTouched(MotionEvent event)
	{
		// The hit rectangle is in parent coordinates, so event positions must share that frame for
		// this test to match.
		mView.getHitRect(mRect);
		return mRect.contains((int) event.getX(), (int) event.getY());
	}

}
