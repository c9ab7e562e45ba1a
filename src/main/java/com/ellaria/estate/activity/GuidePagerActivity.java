/*
 * Shows the guide images in a ViewPager, followed by one more page holding a login button, with a
 * row of dots for the image pages only. Pages are added in order, one ImageView per guide_images
 * entry and then the inflated start layout, so the login page's index equals guide_images.length.
 * onPageSelected moves the focused dot and hides the dot row on the login page. Tapping the login
 * button opens LoginActivity and finishes this activity.
 */
package com.ellaria.estate.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaria.estate.adapter.ViewPagerAdapter;
import com.ellaria.gzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
@SuppressLint("InflateParams")
public class GuidePagerActivity extends Activity implements  View.OnClickListener, ViewPager.OnPageChangeListener{
    /*向导图列表*/
    private static final int[] guide_images = new int[]{
        R.drawable.guide_01, R.drawable.guide_02, R.drawable.guide_03
    };

    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private List<View> views;
    private LinearLayout mImageViewContainer;

    private ImageView ivLastPage;// 最后一页的按钮
    /**
     * Index of the focused dot; it only ever holds an image page index, because it changes only in
     * the image-page branch of onPageSelected.
     */
    private int mCurrentIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidepager);

        views = new ArrayList<View>();

        // 初始化引导图列表
        for(int i=0; i < guide_images.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(guide_images[i]);
            views.add(iv);
        }
        // 最后一张增加登录按钮
        RelativeLayout lastLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.fragment_start_1,null,false);
        ivLastPage = (ImageView) lastLayout.findViewById(R.id.btn_start_login);
        // This activity is the click listener only for the login button.
        ivLastPage.setOnClickListener(this);
        views.add(lastLayout);

        mImageViewContainer = (LinearLayout) findViewById(R.id.imageViewContainer);
        // 初始化引导图标轮播的小圆点
        initialDots();

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerAdapter = new ViewPagerAdapter(views);
        //绑定回调
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    private void initialDots(){
        // One dot per guide image with the first focused, e.g. three images give three dots with
        // dot 0 focused; the login page gets none.
        if(guide_images.length > 0) {
            for (int i = 0; i < guide_images.length; i++) {
                ImageView ivDot = new ImageView(this);
                ivDot.setPadding(15, 15, 15, 15);
                if (i == 0) {
                    ivDot.setImageResource(R.drawable.dot_focus);
                } else {
                    ivDot.setImageResource(R.drawable.dot_blur);
                }
                mImageViewContainer.addView(ivDot);
            }
        }
        // Matches the dot focused above and the pager's first page.
        mCurrentIndex=0;
    }

    @Override
    public void onClick(View v) {
        // Only the login button uses this listener, so any click means going to login.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 实现ViewPager的监听器
     */
    // 当滑动状态改变时调用
    @Override
    public void onPageScrollStateChanged(int state) {}

    // 当前页面被滑动时调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    // 当新的页面被选中时调用
    @Override
    public void onPageSelected(int position) {

        // 最后一页（登录页）隐藏小圆点
        if(position < guide_images.length  && mCurrentIndex < guide_images.length) {
            // Both bounds keep getChildAt inside the dot row; with 3 images, page 3 is the login
            // page and hides the row while mCurrentIndex stays 2, so swiping back to page 2
            // refocuses the right dot.
            mImageViewContainer.setVisibility(View.VISIBLE);
            ((ImageView) mImageViewContainer.getChildAt(mCurrentIndex)).setImageResource(R.drawable.dot_blur);
            ((ImageView) mImageViewContainer.getChildAt(position)).setImageResource(R.drawable.dot_focus);
            mCurrentIndex = position;
        }else{
            // INVISIBLE rather than GONE keeps the row's space reserved while it is hidden.
            mImageViewContainer.setVisibility(View.INVISIBLE);
        }
    }

}
