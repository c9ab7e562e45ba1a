/*
 * Shows one image at a time from a list of URLs, stacking one ImageView per URL in the frame and
 * switching every five seconds. setImageUrls rebuilds the views and restarts the timer, mNext
 * advances the index and reposts itself, and onDetachedFromWindow stops it.
 */
package com.ellaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellaria.base.ApplicationBase;

import java.util.List;

/**
 * 轮播图：依次显示各地址的图片
 */
public class SlideShowView extends FrameLayout {
    private static final long INTERVAL = 5000;
    private int mCurrent;
    private List<String> mUrls;
    /**
     * Reposting itself keeps the cycle going until removeCallbacks is called.
     */
    private Runnable mNext = new Runnable() {
        @Override
        public void run() {
            show(mCurrent + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(List<String> imageUrls) {
        // Cancelling first keeps a repeated call from running two timers at once.
        removeCallbacks(mNext);
        removeAllViews();
        mUrls = imageUrls;
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        show(0);
        postDelayed(mNext, INTERVAL);
    }

    private void show(int index) {
        // The modulo wraps the index around: with 3 images, index 3 shows image 0.
        mCurrent = getChildCount() == 0 ? 0 : index % getChildCount();
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(i == mCurrent ? VISIBLE : INVISIBLE);
        // 图片只在可见时加载，故在显示时绑定
        if (getChildCount() > 0)
            ApplicationBase.XBitmap.bind((ImageView) getChildAt(mCurrent), mUrls.get(mCurrent));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
