/*
 * A LinearLayout that holds one TextView created in code, filling its width, and forwards setText
 * to it; getTextView exposes that TextView for further styling.
 */
package com.ellaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 显示一段文字的视图，文字放在内部的TextView中
 */
public class MoreTextView extends LinearLayout {

    private TextView mTextView;

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
