/*
 * Caches a row's title, arrow, detail and right image views, the superclass constructors finding
 * the first three before the image.
 */
package com.ellaria.widget;

import android.view.View;
import android.widget.ImageView;

import com.ellaria.R;

public class TitleContentImageViewHolder extends TitleContentViewHolder {
    public ImageView RightImageView;
    public TitleContentImageViewHolder(View itemView) {
        super(itemView);
        RightImageView = (ImageView)itemView.findViewById(R.id.iv_cell_rightimage);
    }
}
