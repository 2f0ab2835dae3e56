/*
 * A layout with a title, a subtitle and a caret whose rotation follows an offset h across the
 * range between a saved minimum height and a set maximum height. When the caret reaches exactly
 * 270 degrees, the subtitle switches to the end message, and it switches back when the caret
 * leaves that angle. The child views are looked up in onFinishInflate, so the setters need a
 * finished inflation, and saveMinimumHeight and setMaxHeight must both be called before
 * rotateCaret.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.torvodex.android.met.R;

public class WaterLineView extends RelativeLayout {

    View mCaretView;
    String mEndMessage;
    String mInitialMessage;
    /**
     * True while the subtitle shows mEndMessage, so the text changes only when the state flips.
     */
    boolean mIsEndShowing;
    float mMaxHeight;
    float mMinHeight;

    TextView mSubTitleView;
    TextView mTitleView;

    public WaterLineView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(final String title) {
        mTitleView.setText(title);
    }

    public void setSubtitle(final String initialMessage, final String endMessage) {
        mSubTitleView.setText(initialMessage);
        mInitialMessage = initialMessage;
        mEndMessage = endMessage;
    }

    @Override
    protected void onFinishInflate() {
        mCaretView = findViewById(R.id.caret_imageview);
        mSubTitleView = (TextView) findViewById(R.id.subtitle_textview);
        mTitleView = (TextView) findViewById(R.id.title_textview);
    }

    public void rotateCaret(final int h) {
        // h is treated as an offset into the range, mapped from 90 to 270 degrees; with min 100
        // and max 300, h=0 gives 90, h=100 gives 180 and h=200 gives 270.
        final float rotation = 180 * h / (mMaxHeight - mMinHeight) + 90;
        // The end message needs an exact 270, so h must equal the full range exactly.
        if (rotation == 270 && !mIsEndShowing) {
            mIsEndShowing = true;
            mSubTitleView.setText(mEndMessage);
        } else if (rotation != 270 && mIsEndShowing) {
            mIsEndShowing = false;
            mSubTitleView.setText(mInitialMessage);
        }
        mCaretView.setRotation(rotation);
    }

    public void saveMinimumHeight() {
        mMinHeight = getHeight();
    }

    public void setMaxHeight(final int height) {
        mMaxHeight = height;
    }

    public void animateCaretReset() {
        // Only the caret is animated back to the h=0 angle; the subtitle and mIsEndShowing change
        // only on the next rotateCaret call.
        mCaretView.animate().rotation(90).start();
    }

}
