/*
 * After every edit of the watched field, marks its TaskDetailViewHolder as changed and asks it to
 * recolour its background; the other two callbacks do nothing.
 */
package com.ellaria.estate.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入变化时标记检查项已修改，并刷新故障颜色
 */
public class TaskTextWatcher implements TextWatcher {
    private TaskDetailViewHolder mHolder;

    public TaskTextWatcher(TaskDetailViewHolder holder) {
        mHolder = holder;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mHolder.setDataChanged(true);
        mHolder.setBackgroundColor();
    }
}
