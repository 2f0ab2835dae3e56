/*
 * Renders HTML that contains img tags into a TextView once every image has been answered. setText
 * pulls the src and alt of each tag, then requests each image through a Volley ImageLoader backed
 * by NetworkImageCache. Every bitmap or error bumps a shared counter, and when it reaches the tag
 * count the text is set with an ImageGetter serving the stored bitmaps, links are added, and the
 * state is cleared. cleanup nulls the tag list, so after an image load completes the instance
 * cannot take another setText.
 */
package org.torvodex.android.met.widget;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorretor.android.volley.VolleyExecutor;

import java.util.ArrayList;

public class TextViewImageLoader {
    private TextView mTextView;
    private String mBaseUrl;
    /**
     * Parsed tags; the list is complete before any request starts, so its size is the number of
     * answers to wait for.
     */
    ArrayList<Img> mTags = new ArrayList<Img>();
    private String mText;
    int mResponseCounter;
    public TextViewImageLoader() {

    }
    public TextViewImageLoader setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
        return this;
    }
    public void setText(TextView view, String html){
        mTextView = view;
        mText = html;

        if(!TextUtils.isEmpty(mText)) {
            // The piece before the first tag, and any tag lacking either src=" or alt=", throws
            // while parsing and is skipped. A value ends at its closing quote.
            String[] splits = mText.split("<img");

            for(String split : splits) {
                try {
                    Img entry = new Img();

                    // &amp; is decoded so the stored src matches the decoded source later handed
                    // to the ImageGetter.
                    entry.src = split.split("src=\"")[1].split("\"")[0].replace("&amp;", "&");
                    entry.alt = split.split("alt=\"")[1].split("\"")[0];
                    mTags.add(entry);
                } catch (Throwable t) {

                }
            }
        }
        // Without img tags the text is set at once and no request is made.
        if(mTags.isEmpty()) {
            view.setText(Html.fromHtml(mText));
        } else {
            // Loops over a copy: an answer from the memory cache arrives during the loop, and the
            // last one runs cleanup, which clears the list.
            for(Img tag : new ArrayList<Img>(mTags)) {
                setImageUrl(NetworkImageCache.getInstance(mTextView.getContext()), tag.src);
            }
        }
    }

    /**
     * Reads a value such as width:120 from the tag up to the next quote and scales it by screen
     * density, so density 2 gives 240. It returns -1 if the key is missing or the number does not
     * parse.
     */
    int getSizeForDimension(String dimension, String outerTag, Img entry, View view) {
        int result = -1;
        try {
            float density = view.getResources().getDisplayMetrics().density;
            result = (int)(Integer.parseInt(outerTag.split(dimension + ":")[1].split("\"")[0].trim()) * density);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    Img findImgTag(String url) {
        Img match = null;
        for(Img entry : mTags) {
            // Matches by suffix because relative sources get the base URL prepended before the
            // request; when two tags share a src, both lookups return the first entry.
            if (url.endsWith(entry.src)){
                match = entry;
                break;
            }
        }
        return match;
    }
    void setImageUrl(ImageLoader.ImageCache cache, String url) {
        // Any source not starting with "http" is treated as relative, so mBaseUrl must be set
        // first.
        if(!url.startsWith("http")) {
            url = mBaseUrl+url;
        }
        ImageLoader loader = new ImageLoader(VolleyExecutor.DEFAULT_EXECUTOR.getQueue(mTextView.getContext()), cache);
        loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // A response with a null bitmap is ignored and not counted; only one carrying the
                // bitmap counts.
                if(imageContainer.getBitmap() != null) {
                    mResponseCounter++;
                    Img entry = findImgTag(imageContainer.getRequestUrl());
                    entry.bitmap = imageContainer.getBitmap();
                    setTextAfterImageHasLoaded();
                }
            }
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures count as answered, so one failed image still lets the text be set, with
                // no drawable for that tag.
                mResponseCounter++;
                setTextAfterImageHasLoaded();
            }
        });
    }
    private void cleanup() {
        mTextView = null;
        mTags.clear();
        mTags = null;
        mText = null;
        mResponseCounter = 0;
    }
    void setTextAfterImageHasLoaded() {
        // Only the answer that brings the counter to the tag count sets the text; earlier answers
        // just store their bitmap.
        if (mResponseCounter == mTags.size()) {
            mTextView.setText(Html.fromHtml(mText, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    Drawable returnValue = null;
                    Img match = findImgTag(source);
                    if (match != null && match.bitmap != null) {
                        returnValue = new BitmapDrawable(mTextView.getResources(), match.bitmap);
                        // Bounds are the bitmap's own pixel size, without density scaling.
                        returnValue.setBounds(0, 0, match.bitmap.getWidth(), match.bitmap.getHeight());
                    }
                    return returnValue;
                }
            }, null));
            mTextView.setLinkTextColor(Color.BLACK);
            //sets up the URLSpan sub-spans
            Linkify.addLinks(mTextView, Linkify.ALL);
            cleanup();
        }
    }
    class Img {
        String src;
        String alt;
        int width;
        int height;
        Bitmap bitmap;
    }
}
