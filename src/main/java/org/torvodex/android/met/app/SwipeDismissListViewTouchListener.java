/*
 * Turns horizontal drags on ListView rows into dismissals. onTouch records the row on ACTION_DOWN
 * and claims the gesture once horizontal travel passes the touch slop. While the finger moves, the
 * row follows it and fades. On ACTION_UP the drag distance or the fling velocity decides whether
 * the row slides out or springs back. A row that slides out then collapses in height. A shared
 * counter and the pending lists batch overlapping dismissals, so the callback fires once with all
 * their positions. The pause flag changes only when the listener from makeScrollListener is
 * installed on the list.
 */
package org.torvodex.android.met.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets a list row be dragged or flung sideways to dismiss it. The row slides out and collapses,
 * then the callback gets the dismissed positions, largest first. The adapter is expected to keep
 * the rows, so the views are put back to full size afterwards for reuse.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on ACTION_DOWN and decides whether the gesture is tracked at all.
     * onDismiss gets its positions in descending order, so removing them one by one never shifts
     * an index that is still waiting to be removed.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    private final int mSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimationTime;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    private boolean mPaused;
    private View mDownView;
    private int mDownPosition;
    private VelocityTracker mVelocityTracker;

    /**
     * The three pending lists run in parallel, so index i in each one describes the same dismissed
     * row. mRunningAnimations counts dismissals that have started sliding but have not finished
     * collapsing.
     */
    private final List<Integer> mPendingPositions = new ArrayList<Integer>();
    private final List<View> mPendingViews = new ArrayList<View>();
    private final List<Integer> mPendingHeights = new ArrayList<Integer>();
    private int mRunningAnimations;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The system minimum fling velocity times 16, so only a much faster flick counts as a
        // fling dismissal; mMaxFlingVelocity caps it from above.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
        mListView = listView;
        mCallbacks = callbacks;
    }

    /**
     * Swiping is paused while the list is being scrolled by touch.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mPaused) {
                    return false;
                }
                // pointToPosition takes view-relative coordinates. The drag origin below uses raw
                // screen coordinates, so the measured movement stays correct while the row itself
                // translates.
                int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && mCallbacks.canDismiss(position)) {
                    mDownPosition = position;
                    // The child index is the adapter position minus the first visible position:
                    // position 12 with 10 first visible is child 2.
                    mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }
                // Returning false lets the list still handle this down event for taps and
                // scrolling until a swipe is confirmed.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker == null || mPaused) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // A swipe starts only when horizontal travel exceeds the slop and vertical travel
                // is under half of it. With a slop of 16 and dx 40, dy 15 starts a swipe and dy 25
                // does not.
                if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dy) < Math.abs(dx) / 2) {
                    mSwiping = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own press and scroll handling for this gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mListView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    mDownView.setTranslationX(dx);
                    // Alpha falls linearly and reaches 0 at half the list width: with width 1000,
                    // dx 250 gives 0.5 and dx 500 or more gives 0.
                    mDownView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(dx) / mListView.getWidth()));
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker == null) {
                    break;
                }
                boolean swiping = mSwiping;
                if (swiping) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getRawX() - mDownX;
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    int width = mListView.getWidth();
                    // Dismisses when the row is dragged past half the width, or when it is flung
                    // within the velocity bounds, faster horizontally than vertically and in the
                    // drag's direction. A fling back toward the start does not dismiss.
                    boolean dismiss = Math.abs(deltaX) > width / 2
                            || (absVelocityX >= mMinFlingVelocity && absVelocityX <= mMaxFlingVelocity
                            && absVelocityX > Math.abs(mVelocityTracker.getYVelocity())
                            && (velocityX < 0) == (deltaX < 0));
                    if (dismiss) {
                        // Slides the row a full width in the drag direction: right for a positive
                        // deltaX, left otherwise.
                        dismissView(mDownView, mDownPosition, deltaX > 0 ? width : -width);
                    } else {
                        mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                    }
                }
                reset();
                // Consumes the up event only for a swipe, so a plain tap still reaches the list as
                // a click.
                return swiping;

            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }
                if (mSwiping) {
                    mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
                }
                reset();
                break;
        }
        return false;
    }

    /**
     * Runs at the end of every tracked gesture. It needs a non-null tracker, which the UP and
     * CANCEL branches check before calling it.
     */
    private void reset() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    private void dismissView(final View view, final int position, int translationX) {
        // Incremented before the slide and decremented only after the collapse, so a second swipe
        // during either animation joins the same batch.
        mRunningAnimations++;
        view.animate().translationX(translationX).alpha(0).setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        collapse(view, position);
                    }
                });
    }

    private void collapse(final View view, int position) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        mPendingPositions.add(position);
        mPendingViews.add(view);
        // The original layout height is saved so it can be put back after the callback.
        mPendingHeights.add(lp.height);

        // Animates the layout height from the current measured height down to 1 pixel over the
        // short animation time.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Wait until every running dismissal has collapsed, then report them together.
                if (--mRunningAnimations > 0) {
                    return;
                }
                // Sorts the positions in descending order, so [3, 7, 5] becomes [7, 5, 3].
                Collections.sort(mPendingPositions, Collections.<Integer>reverseOrder());
                int[] positions = new int[mPendingPositions.size()];
                for (int i = 0; i < positions.length; i++) {
                    positions[i] = mPendingPositions.get(i);
                }
                mCallbacks.onDismiss(mListView, positions);

                // Runs after the callback and resets each view's alpha, translation and saved
                // height, so the row views return to full size for reuse.
                for (int i = 0; i < mPendingViews.size(); i++) {
                    View pending = mPendingViews.get(i);
                    pending.setAlpha(1f);
                    pending.setTranslationX(0);
                    ViewGroup.LayoutParams params = pending.getLayoutParams();
                    params.height = mPendingHeights.get(i);
                    pending.setLayoutParams(params);
                }
                mPendingPositions.clear();
                mPendingViews.clear();
                mPendingHeights.clear();
            }
        });
        animator.start();
    }
}
