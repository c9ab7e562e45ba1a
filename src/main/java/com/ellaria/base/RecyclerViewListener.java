package com.ellaria.base;

import android.view.View;

import com.ellaria.widget.TitleViewHolder;

public interface RecyclerViewListener {
    public void onBindViewHolder(TitleViewHolder holder, int position);
    public int getItemCount();
    public TitleViewHolder onGetHolderFromView(View view);
    /**
     * Return 0 to use the default layout_title layout.
     */
    public int onGetItemLayoutResource(int position);
    public void onItemClick(View view, int position);
}
