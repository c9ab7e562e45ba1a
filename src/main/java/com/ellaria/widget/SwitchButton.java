/*
 * A Switch subclass that adds no behaviour and provides only the constructor used for XML
 * inflation.
 */
package com.ellaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮，选中/未选中两种状态
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
