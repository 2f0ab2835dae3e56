/*
 * Lays out a card cell with a title and subtitle block across the top and network images below it
 * in a staggered arrangement. Child 0 is always the title container built in the constructor, and
 * addImage appends or reuses image views from index 1. setCellCount caps how many children
 * getChildCount reports, so measuring, layout, recycling and clearing only see the title plus that
 * many images. onMeasure sizes the first two images as a 2/3 plus 1/3 row and later ones as
 * half-width in two columns, and onLayout recomputes the same column bottoms to place them.
 * recycle resets the slot counter so the next round of addImage calls refills the existing views.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.torvodex.android.met.R;
import org.torvodex.android.met.data.Card;
import org.torvodex.android.met.view.FontSetter;
import org.torvodex.android.met.view.MeasurementCache;
import org.torvodex.android.met.view.ScrollStateNotifier;

public class StaggeredGridCell extends ViewGroup {
    private static final String TAG = StaggeredGridCell.class.getSimpleName();
    int standardPadding;
    private LinearLayout mTitleContainer;
    private TextView mTitleText;
    private TextView mSubtitleText;
    /**
     * Next child index that addImage fills; it starts at 1 because child 0 is the title container,
     * and recycle puts it back to 1.
     */
    private int mIndex = 1;
    /**
     * Cache whose id comes from setMeasurementId; onMeasure stores the cell's size here once every
     * image has its bitmap.
     */
    private MeasurementCache mMeasurementCache = new MeasurementCache(StaggeredGridCell.class);
    /**
     * Running bottom edges of the two image columns. onMeasure fills them with heights below the
     * first row, while onLayout resets them and refills them with absolute y positions; the
     * force-into-column checks read whichever pass wrote them last.
     */
    private int mLeftColumnBottom;
    private int mRightColumnBottom;
    boolean mNewMeasurements;
    private String mMeasurementId;
    private boolean mRecycled;
    /**
     * Number of image cells shown; getChildCount reports at most this plus one, and it stays 0
     * until setCellCount is called.
     */
    private int mCellCount;
    /**
     * Added to the position reported to the image click listener
     */
    private int mOffset;

    public StaggeredGridCell(Context context) {
        super(context);
        init();
    }

    public StaggeredGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setPositionOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Clears out the images
     */
    public void clearImages() {
        // Uses the capped getChildCount, so the title at index 0 stays and only counted image
        // children are removed.
        if (getChildCount() > 1) {
            removeViews(1, getChildCount() - 1);
        }
    }

    /**
     * The text views and their tags, which hold font file names, must exist before
     * FontSetter.setFontUsingTag is handed this group.
     */
    private void init() {
        standardPadding = (int)getResources().getDimension(R.dimen.padding_standard);
        setupTextViews();
        FontSetter.setFontUsingTag(this);
    }


    private void setupTextViews() {
        mTitleText = new TextView(getContext());
        mTitleText.setId(R.id.staggered_cell_title_textview);
        mSubtitleText = new TextView(getContext());
        mSubtitleText.setId(R.id.staggered_cell_subtitle_textview);
        // Dimension resources come back in pixels, hence COMPLEX_UNIT_PX rather than scaled units.
        float textSize = getResources().getDimension(R.dimen.staggered_title_size);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitleText.setTextColor(getResources().getColor(R.color.event_header_color));
        mTitleText.setTypeface(Typeface.DEFAULT_BOLD);

        int titlePadding = Math.round(getResources().getDimensionPixelSize(R.dimen.margin));

        int subtitlePadding = (int)getResources().getDimension(R.dimen.padding_standard);
        textSize = getResources().getDimension(R.dimen.staggered_subtitle_size);
        mSubtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mSubtitleText.setTextColor(getResources().getColorStateList(R.color.staggered_cell_header));
        mTitleText.setTextColor(getResources().getColorStateList(R.color.staggered_cell_header));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)getResources().getDimension(R.dimen.padding_standard);
        mSubtitleText.setLayoutParams(params);
        mTitleText.setTag("TheMetSans-Black.otf");
        mSubtitleText.setTag("TheMetSans-Regular.otf");
        // Setup up a container for the title and subtitle
        mTitleContainer = new LinearLayout(getContext());
        mTitleContainer.setOrientation(LinearLayout.VERTICAL);
        mTitleContainer.setId(R.id.staggered_cell_title_container);

        // MarginLayoutParams is required because onMeasure and onLayout cast every child's params
        // to it.
        MarginLayoutParams titleContainerParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleContainerParams.topMargin = titlePadding;
        titleContainerParams.bottomMargin = (getResources().getDimensionPixelSize(R.dimen.subtitle_bottom));
        mTitleContainer.setLayoutParams(titleContainerParams);
        // Added first, so it is child 0; every other method treats index 0 as the title and 1
        // onward as images.
        addView(mTitleContainer);
        mTitleContainer.addView(mTitleText);
        mTitleContainer.addView(mSubtitleText);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasurementCache.getMeasuredDimension();
        mNewMeasurements = true;

        int height = 0;
        int imgCount = 0;
        // Example: desiredWidth 1000 and standardPadding 20 give widthAfterMarginsAdjustment 950,
        // so image 1 is 633 wide, image 2 is 316, and each later image is 475.
        final int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int widthAfterMarginsAdjustment = (int) (desiredWidth - 2.5*standardPadding);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A height spec of size 0 is read as no limit when building the title's spec.
        if (desiredHeight == 0) {
            desiredHeight = Integer.MAX_VALUE;
        }
        mLeftColumnBottom = 0;
        mRightColumnBottom = 0;
        int firstRowHeight = 0;
        boolean twoColumn = false;
        // Loops over the capped getChildCount, so children beyond the cell count are neither
        // measured nor counted.
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            MarginLayoutParams childParams = (MarginLayoutParams) child.getLayoutParams();
            int childHeight = childParams.height;
            int childVerticalMargin = childParams.bottomMargin + childParams.topMargin;
            int childHorizontalMargin = childParams.leftMargin + childParams.rightMargin;
            int childWidthSpec;
            int childHeightSpec;
            if (i == 0) { // This is our title view
                // Set up it's height
                childHeightSpec =  MeasureSpec.makeMeasureSpec(desiredHeight,
                        MeasureSpec.UNSPECIFIED);
                // Width is the desired less 2x the standard padding
                childWidthSpec = MeasureSpec.makeMeasureSpec(desiredWidth - 2* standardPadding, MeasureSpec.AT_MOST);

            } else if (i == 1) { // This is our wide left view
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAfterMarginsAdjustment*2/3,
                        MeasureSpec.EXACTLY);
                // Set up it's height
                childHeightSpec =  MeasureSpec.makeMeasureSpec(childHeight,
                        MeasureSpec.UNSPECIFIED);

            } else if (i == 2) { // This is our right most view
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAfterMarginsAdjustment/3, MeasureSpec.EXACTLY);
                // Set up it's height
                childHeightSpec =  MeasureSpec.makeMeasureSpec(childHeight,
                        MeasureSpec.UNSPECIFIED);

            }else {
                // From index 3 on, images sit in two half-width columns, and twoColumn stays true
                // for the rest of the loop.
                twoColumn = true;
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAfterMarginsAdjustment/2, MeasureSpec.EXACTLY);
                // Set up it's height
                childHeightSpec =  MeasureSpec.makeMeasureSpec(childHeight,
                        MeasureSpec.UNSPECIFIED);

            }
            // Every child after the title must be a URINetworkImageView; the number holding a
            // bitmap decides below whether this height is cached.
            if (i != 0) {
                imgCount += ((URINetworkImageView) child).hasBitmap() ? 1 : 0;
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (twoColumn) {
                // Odd indexes go left and even ones right, except the last child, which goes to
                // the shorter column so far. For example, with indexes 3 to 5, index 5 would go
                // left, but if image 4 ended shorter than image 3 it is forced right.
                if (shouldBeInLeftColumn(i)) {
                    mLeftColumnBottom += child.getMeasuredHeight() + childVerticalMargin;
                } else {
                    mRightColumnBottom += child.getMeasuredHeight() + childVerticalMargin;
                }
            } else {
                // Example: image 1 at 300 and image 2 at 340 make the row 340, because image 2
                // adds its 40 excess.
                if (i == 1) {
                    firstRowHeight = child.getMeasuredHeight() + childVerticalMargin;
                    height += firstRowHeight;
                } else if (i == 2) {
                    // Both first-row images share one row, so only the taller one adds to the
                    // height: image 2 adds what it exceeds image 1 by.
                    int heightToAdd = Math.max(firstRowHeight, child.getMeasuredHeight() + childVerticalMargin);
                    height += heightToAdd - firstRowHeight;
                } else {
                    // The title at index 0 also lands here and adds its full height plus margins.
                    height += child.getMeasuredHeight() + childVerticalMargin;
                }
            }
        }
        // Adds the taller column; both are 0 when there are at most two images.
        height += Math.max(mLeftColumnBottom, mRightColumnBottom);

        MeasurementCache.log("StaggeredGridCell", desiredWidth, height);
        // Caches only when the number of images holding a bitmap equals the cell count, so a cell
        // measured while images are still loading is not stored.
        if (imgCount == mCellCount) {
            mMeasurementCache.setMeasuredDimension(desiredWidth, height);
        }
        setMeasuredDimension(desiredWidth, height);
    }

    /**
     * Relies on the title occupying index 0, so images 1, 3 and 5 are left and 2 and 4 are right.
     */
    boolean isLeftColumn(int index) {
        // The title view should be the first for this to work
        return index % 2 == 1;
    }

    /**
     * We need to force this into the left column if we would put the right column
     * above the left
     * @param index index of view in consideration
     * @return true iff the left column bottom is less than the right column bottom
     */
    boolean forceIntoLeft(int index) {
        return index == (getChildCount() - 1) && (mLeftColumnBottom < mRightColumnBottom);
    }

    /**
     * We need to force this into the right column if we would put the left column
     * above the right
     * @param index index of view in consideration
     * @return true iff the right column bottom is less than the left column bottom
     */
    boolean forceIntoRight(int index) {
        return index == (getChildCount() - 1) && (mRightColumnBottom < mLeftColumnBottom);
    }



    /**
     * Returns 0 when index is beyond the capped count, so a cell with one image gets no first-row
     * shift. Otherwise it takes the larger of the laid-out and measured heights, since getHeight
     * is 0 before the first layout.
     */
    protected int getMeasuredHeightOfChildAtIndex(int index) {
        int current = 0;
        if(getChildCount() > index) {
            current = getChildAt(index).getHeight();
            current = Math.max(getChildAt(index).getHeight(), getChildAt(index).getMeasuredHeight());
        }
        return current;
    }

    /**
     * forceIntoRight wins over the other checks. During a pass the column bottoms hold only
     * earlier children, so the last child is compared against the columns above it.
     */
    boolean shouldBeInLeftColumn(int index) {
        return !forceIntoRight(index) && (forceIntoLeft(index) || isLeftColumn(index));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Column bottoms are rebuilt here as absolute positions, discarding the values onMeasure
        // left.
        mRightColumnBottom = 0;
        mLeftColumnBottom = 0;
        int bottomBottomMargin = 0;
        int rightBottomMargin = 0;
        int leftBottomMargin = 0;
        int adjustedWidth = r - l - (int) (2.5*standardPadding);
        for (int i = 0; i < getChildCount() ; ++ i) {
            final View child = getChildAt(i);

            if (i == 0) {
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                final int top = mLeftColumnBottom + params.topMargin + bottomBottomMargin;
                final int bottom = top + child.getMeasuredHeight() + params.bottomMargin;
                // Both columns start below the title, its bottom margin included.
                mLeftColumnBottom = mRightColumnBottom = bottom;

                bottomBottomMargin = params.bottomMargin;
                // The title spans the full width minus standardPadding on each side.
                child.layout(standardPadding, top,
                        r - l - standardPadding, bottom);

            } else {
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                final int childHeight = child.getMeasuredHeight();
                int top;
                int bottom;
                int left;
                int right;

                if (shouldBeInLeftColumn(i)) {
                    top = params.topMargin + leftBottomMargin + mLeftColumnBottom;
                    left = standardPadding;
                    leftBottomMargin = params.bottomMargin;
                    // Image 1 moves down by however much taller image 2 is, so the two first-row
                    // images share a bottom edge; heights 300 and 340 move image 1 down 40.
                    if (i == 1) {
                        // We are our first child
                        int previous = getMeasuredHeightOfChildAtIndex(i);
                        int current = getMeasuredHeightOfChildAtIndex(i + 1);
                        if (current > previous) {
                            int diff = current - previous;
                            top += diff;
                            mLeftColumnBottom += diff;
                        }
                    }
                    bottom = top + childHeight;
                    mLeftColumnBottom = bottom;
                    if (i == 1) {
                        // The right column starts at image 1's bottom, which image 2 uses to line
                        // up with it.
                        mRightColumnBottom = mLeftColumnBottom;
                    }
                    right = left + child.getMeasuredWidth();
                } else {
                    top = params.topMargin + rightBottomMargin;
                    float portionOfWidth;
                    if (i == 2) {
                        // Image 2 is placed by its bottom, since rightBottomMargin is still 0
                        // here. Example: image 1 bottom 500 and image 2 height 340 set the column
                        // to 160, so image 2 runs from 160 to 500, both shifted by its top margin.
                        mRightColumnBottom -=  rightBottomMargin + childHeight;
                        portionOfWidth = (float) 1/3;
                    } else {
                        portionOfWidth = .5f;
                    }

                    top += mRightColumnBottom;
                    rightBottomMargin = params.bottomMargin;

                    bottom = top + childHeight;
                    mRightColumnBottom = bottom;
                    // Right-column views are anchored to the right padding and take 1/3 or 1/2 of
                    // the width left after 2.5 paddings, matching the widths from onMeasure.
                    left = r - l - standardPadding - (int)(adjustedWidth* portionOfWidth);
                    right = r - l - standardPadding;
                }
                child.layout(left, top, right, bottom);
            }
        }
    }

    /**
     * The text is parsed as HTML, so markup in it is rendered rather than shown.
     */
    public void setTitle(final String text) {
        mTitleText.setText(Html.fromHtml(text));
    }

    public void setSubtitle(final String text) {
        mSubtitleText.setText(Html.fromHtml(text));
    }


    /**
     * data must be a Card whose getCards() list has an entry at mIndex - 1, whose title becomes
     * the content description. A slot below getChildCount is reused; otherwise a new view is
     * appended. Because the count is capped by the cell count, which is 0 until setCellCount runs,
     * earlier calls always append.
     */
    public <T> void addImage(final String url, T data, OnImageClickListener<T> listener) {
        final URINetworkImageView imageView;
        Card card = (Card) data;
        if (mIndex < getChildCount()) {
            imageView = (URINetworkImageView) getChildAt(mIndex);
            MarginLayoutParams cachedDimensions = MeasurementCache.getDimensions(URINetworkImageView.class.getName(), url);
            // A reused view takes the cached size for this URL before its image loads.
            imageView.getLayoutParams().width = cachedDimensions.width;
            imageView.getLayoutParams().height = cachedDimensions.height;
        } else {
            MarginLayoutParams cardParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cardParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.image_cell_padding)*2;

            imageView = new URINetworkImageView(getContext());
            imageView.setLayoutParams(cardParams);
            imageView.setMeasurementCache(null);
            imageView.setId(R.id.staggered_cell_card_image_view);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setAdjustViewBounds(false);
            addView(imageView);
        }
        imageView.setContentDescription(card.getCards().get(mIndex - 1).getTitle() + " link");

        // Set explicitly because setCellCount may have marked a reused view GONE.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageUrl(url);
        OnImageClickListener<T> internalListener = new OnImageClickListener<T>() {
            @Override
            public void onImageClick(View view, int index, T data) {
                // Turns the index within this cell into a position in the caller's list; offset 6
                // with the second image reports 7.
                index += mOffset;
                if (listener != null) {
                    listener.onImageClick(view, index, data);
                }

            }
        };

        // This is the zeroeth index in it's "parent" array, not this array
        internalListener.index = mIndex - 1;
        internalListener.mData = data;
        imageView.setOnClickListener(internalListener);
        // The first image's listener also goes on the title block, so tapping the title acts like
        // tapping that image.
        if (internalListener.index == 0) {
            mTitleContainer.setOnClickListener(internalListener);
        }
        mIndex++;
    }

    /**
     * Drops the title's listener and clears each counted image's URL and bitmap but keeps the
     * views, so the next addImage calls from index 1 reuse them.
     */
    public void recycle() {
        mRecycled = true;
        mTitleContainer.setOnClickListener(null);
        for (int i = 1; i < getChildCount(); ++i) {
            final URINetworkImageView imageView = (URINetworkImageView) getChildAt(i);
            imageView.setImageUrl(null);
            imageView.setImageBitmap(null);
        }
        mIndex = 1;
    }

    public void setMeasurementId(String measurementId) {
        mMeasurementId = measurementId;
        mMeasurementCache.setId(mMeasurementId);
    }

    /**
     * Must run before addImage and measuring, since getChildCount depends on it. When the group
     * holds more than cellCount plus one children, those from index cellCount upward are marked
     * GONE; addImage makes a reused one visible again.
     */
    public void setCellCount(int cellCount) {
        mCellCount = cellCount;
        int hidden = super.getChildCount() - mCellCount - 1;

        if(hidden > 0){
            for (int i = mCellCount; i< super.getChildCount(); i++){
                View child = super.getChildAt(i);
                child.setVisibility(GONE);
            }
        }
    }

    public void setScrollStateNotifier(ScrollStateNotifier scrollStateNotifier) {
    }

    public int getCellAndTitleCount() {
        return mCellCount + 1;
    }

    /**
     * Caps the count at the cell count plus the title, so every loop here skips surplus children
     * kept from earlier use; super.getChildCount still sees them all.
     */
    @Override
    public int getChildCount(){
        return Math.min(super.getChildCount(), getCellAndTitleCount());
    }

    /**
     * CardView whose first child must be a URINetworkImageView; once that image has a bitmap, the
     * first measured size is stored and later measures reuse it.
     */
    class MeasureCachingCardView extends CardView implements MeasurementCache.MeasureCaching {
        private final MeasurementCache mMeasurementCache = new MeasurementCache(MeasureCachingCardView.class);

        public MeasureCachingCardView(Context context) {
            super(context);
        }

        @Override
        public void setMeasurementCache(MeasurementCache measurementCache) {
            // Keeps its own cache; an externally supplied one is ignored
        }

        @Override
        public String getMeasurementId() {
            return mMeasurementCache.getId();
        }

        boolean hasBitmap() {
            return ((URINetworkImageView) getChildAt(0)).hasBitmap();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // After the normal measure, a stored size replaces the result while the image has a
            // bitmap; before a bitmap arrives nothing is stored.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup.MarginLayoutParams result;

            if (hasBitmap()) {
                result = mMeasurementCache.getMeasuredDimension();
            } else {
                result = MeasurementCache.NULL_PAIR;
            }

            if (!MeasurementCache.NULL_PAIR.equals(result)) {
                MeasurementCache.log("CACHED " + mMeasurementCache.getId(), result.width, result.height);
                setMeasuredDimension(result.width, result.height);
            } else if (hasBitmap()) {
                MeasurementCache.log("Setting cache for " + mMeasurementCache.getId(), getMeasuredWidth(),
                        getMeasuredHeight());
                mMeasurementCache.setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            } else {
                MeasurementCache.log("No Image set", getMeasuredWidth(), getMeasuredHeight());
            }

        }


        @Override
        protected void dispatchSetPressed(boolean pressed) {
            super.dispatchSetPressed(pressed);
            // Invalidates on press changes so dispatchDraw repaints with or without the overlay.
            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (isPressed()) {
                // Darkens the children with black at alpha 100 of 255 while pressed.
                canvas.drawColor( Color.argb(100, 0, 0, 0));
            }
        }

    }

    /**
     * Carries the index and data that addImage sets and forwards each click to onImageClick;
     * onClick is final, so that forwarding always happens.
     */
    public static abstract class OnImageClickListener<T> implements OnClickListener {
        int index;
        T mData;
        @Override
        public final void onClick(View v) {
            onImageClick(v, index, mData);
        }

        public abstract void onImageClick(View view, int index, T data);
    }
}
