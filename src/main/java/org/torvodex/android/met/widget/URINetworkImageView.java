/*
 * Shows a remote image by passing its URL, together with a Volley ImageLoader that every instance
 * shares, to the superclass; for ".ashx" URLs it can first add or replace an h parameter with a
 * configured pixel height. A failed download comes back as the INTERNAL_ERROR resource id, and
 * setImageResource turns that into an analytics error instead of applying it. onMeasure first
 * tries a size cached under the URL, then derives the height from the bitmap's aspect ratio, then
 * falls back to the superclass, and caches the result once a bitmap is present. Drawing is skipped
 * while the scroll-idle listener reports a trigger, and that listener applies the bitmap it is
 * handed once scrolling is idle.
 */
package org.torvodex.android.met.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.lorretor.android.volley.VolleyExecutor;

import org.torvodex.android.met.R;
import org.torvodex.android.met.analytics.DataErrorCategory;
import org.torvodex.android.met.view.MeasurementCache;
import org.torvodex.android.met.view.ScrollStateNotifier;

public class URINetworkImageView extends MetNetworkImageView implements MeasurementCache.MeasureCaching {

    /**
     * Marks mImageHeight as unset; while it holds this value setImageUrl leaves URLs unchanged.
     */
    private static final int DEFAULT = -1;
    /**
     * Used as the error image resource id so setImageResource can tell a failed download apart from
     * a real resource, and report it instead of applying it.
     */
    private static final int INTERNAL_ERROR = -4;

    /**
     * Created on first use and then reused, so all instances share one request queue and one
     * NetworkImageCache.
     */
    private static ImageLoader sImageLoader;
    /**
     * Pixel height written into .ashx URLs as the h parameter; it comes from the imageHeight
     * attribute or from setDesiredImageHeight.
     */
    private int mImageHeight;

    boolean mDebug;
    /**
     * The URL exactly as given to setImageUrl, before any height rewriting; getMeasurementId also
     * returns it as the cache key.
     */
    private String mUrl;

    public URINetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public URINetworkImageView(Context context) {
        super(context);
        init(context, null);

    }

    private static ImageLoader getSharedImageLoader(Context ctx) {
        if (sImageLoader == null) {
            sImageLoader = new ImageLoader(VolleyExecutor.DEFAULT_EXECUTOR.getQueue(ctx), NetworkImageCache.getInstance(ctx));
        }
        return sImageLoader;
    }

    private void init(Context context, AttributeSet attrs) {
        // Set before anything else, so that any failed load goes through the reporting branch of
        // setImageResource.
        setErrorImageResId(INTERNAL_ERROR);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.URINetworkImageView);
            try {

                mImageHeight = a.getInt(R.styleable.URINetworkImageView_imageHeight, DEFAULT);
            } finally {
                a.recycle();
            }
        }

        // Runs after every layout in which a drawable is present, not only the first, so each such
        // layout makes the view visible again and replays a 300 ms fade-in.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getDrawable() != null) {
                    setVisibility(View.VISIBLE);
                    AlphaAnimation animation = new AlphaAnimation(0f, 1.f);
                    animation.setDuration(300);
                    startAnimation(animation);
                }
            }
        });
    }

    /**
     * Applies the resource; the internal error marker is not applied but reported as a download error.
     */
    @Override
    public void setImageResource(int resId) {
        if (resId == INTERNAL_ERROR) {
            new DataErrorCategory().newDataSyncErrorWithLabel("Unable to download content").send(getContext());
        } else {
            super.setImageResource(resId);
        }
    }

    public void setDesiredImageHeight(int heightInPixel) {
        this.mImageHeight = heightInPixel;
        // Only .ashx URLs are requested again, because setImageUrl rewrites the height only for
        // those.
        if (mUrl != null && mUrl.endsWith(".ashx")) {
            setImageUrl(mUrl);
        }
    }

    public void setResourceByName(String resName) {
        // getIdentifier returns 0 when no drawable of that name exists, so the default image id
        // would then be 0.
        final int id = getResources().getIdentifier(resName, "drawable",
                getContext().getPackageName());
        super.setDefaultImageResId(id);
        setImageUrl("");
    }

    @Override
    public void setImageURI(Uri uri) {
        setImageUrl(uri.toString());
    }

    public void setImageUrl(String url) {
        this.mUrl = url;
        if (mImageHeight != DEFAULT && !TextUtils.isEmpty(url) && url.endsWith(".ashx")) {
            url = url.replaceAll("h=[0-9]*", "h=" + mImageHeight);
            if (!url.contains("h=" + mImageHeight)) {
                url = url + "?h=" + mImageHeight;
            }
        }
        setImageUrl(url, getSharedImageLoader(getContext()));
    }

    public String getUrl() {
        return mUrl;
    }

    private MeasurementCache mMeasurementCache;

    @Override
    public void setMeasurementCache(MeasurementCache measurementCache) {
        // Creates a cache tied to this view's class and does not keep the argument; until this is
        // called onMeasure runs without a cache.
        this.mMeasurementCache = new MeasurementCache(getClass());
    }

    @Override
    public String getMeasurementId() {
        return getUrl();
    }

    /**
     * Sets the measured width to the size in the width spec and scales the height by the bitmap's
     * aspect ratio, ignoring the height spec; for example a 400x300 bitmap with width 800 gives
     * aspect 0.75, height 600 and a matrix scale of 2.0 on both axes. It returns false when there
     * is no drawable or the bitmap has zero width, so the caller can fall back.
     */
    boolean measurementSetBasedOnBitmap(int widthMeasureSpec, int heightMeasureSpec) {
        boolean measurementSet = false;
        if (getDrawable() != null) {
            BitmapDrawable bmpDrawable = (BitmapDrawable) getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            if (bmp != null && bmp.getWidth() > 0) {
                float aspect = (float) bmp.getHeight() / (float) bmp.getWidth();
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = (int) (w * aspect);
                setMeasuredDimension(w, h);
                // The matrix is rebuilt only when the scale type is already MATRIX; other scale
                // types keep their own scaling.
                if (ScaleType.MATRIX == getScaleType()) {
                    final Matrix m = getImageMatrix();
                    m.reset();
                    m.setScale((float) w / (float) bmp.getWidth(),
                            (float) h / (float) bmp.getHeight());
                    setImageMatrix(m);
                    setScaleType(ScaleType.MATRIX);
                }
                measurementSet = true;
            }
        }
        return measurementSet;
    }

    public boolean hasBitmap() {
        return getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) getDrawable()).getBitmap() != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean measurementSet = false;
        // A cached size is forced into place with FIT_XY, so the image stretches to fill it; a
        // NullPointerException during the lookup is swallowed and measuring continues on the
        // bitmap path.
        if (mMeasurementCache != null) {
            try {
                mMeasurementCache.setId(getUrl());
                final ViewGroup.MarginLayoutParams pair = mMeasurementCache
                        .getMeasuredDimension();
                // NULL_PAIR means nothing is cached yet for this URL.
                if (!MeasurementCache.NULL_PAIR.equals(pair)) {
                    measurementSet = true;
                    setScaleType(ScaleType.FIT_XY);
                    MeasurementCache.log("IMAGEVIEW " + mMeasurementCache.getId(), pair.width, pair.height);
                    setMeasuredDimension(pair.width, pair.height);
                }
            } catch (NullPointerException e) {
            }
        }

        if (!measurementSet) {
            // The superclass measures only when neither the cache nor the bitmap gave a size.
            if (!measurementSetBasedOnBitmap(widthMeasureSpec, heightMeasureSpec)) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

            // Sizes are cached only once a bitmap is present; the measured height holds no margins.
            if (mMeasurementCache != null && hasBitmap()) {
                try {
                    mMeasurementCache.setId(getUrl());
                    mMeasurementCache.setMeasuredDimension(this.getMeasuredWidth(),
                            this.getMeasuredHeight());
                } catch (NullPointerException e) {
                }
            }
        }
    }

    /**
     * Starts no animation itself; any fade-in comes from the layout-change listener registered in
     * init.
     */
    public void setImageBitmapAndAnimateEntrance(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Asks for a new layout so onMeasure works out the height again from the new bitmap's
        // aspect ratio.
        requestLayout();
    }

    public void log(boolean debug) {
        this.mDebug = debug;
        // Stores the flag and schedules a redraw.
        this.invalidate();
    }

    //stops the drawing on trigger for animations
    @Override
    public void draw(Canvas canvas) {
        // While a trigger is pending, super.draw is not called, so neither the background nor the
        // image is drawn.
        if(!mScrollIdleListener.hasTrigger()) {
            super.draw(canvas);
        }
    }

    /**
     * When scrolling goes idle, applies the bitmap it receives; a null payload is ignored and the
     * current image stays.
     */
    private ScrollStateNotifier.SimpleOnScrollIdleListener<Bitmap> mScrollIdleListener = new ScrollStateNotifier.SimpleOnScrollIdleListener<Bitmap>() {
        @Override
        public void onIdle(Bitmap data) {
            if(data != null) {
                setImageBitmapAndAnimateEntrance(data);
            }
        }
    };

    /**
     * Returned so that a ScrollStateNotifier can register the listener and deliver the deferred
     * bitmap.
     */
    public ScrollStateNotifier.OnScrollIdleListener getScrollIdleListener() {
        return mScrollIdleListener;
    }


}
