/*
 * Caches a row's right image beside the title and arrow views, without the detail text that
 * TitleContentImageViewHolder adds.
 */
package com.ellaria.widget;

import android.view.View;
import android.widget.ImageView;

import com.ellaria.R;

public class TitleImageViewHolder extends TitleViewHolder {
    public ImageView RightImageView;
    public TitleImageViewHolder(View itemView) {
        super(itemView);
        RightImageView = (ImageView)itemView.findViewById(R.id.iv_cell_rightimage);
    }
}
