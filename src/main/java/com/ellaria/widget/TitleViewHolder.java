/*
 * Base holder for RecyclerView rows: the constructor finds the child views once, so binding code
 * reads fields without searching again.
 */
package com.ellaria.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaria.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView TitleTextView;
    public ImageView ArrowImageView;

    public TitleViewHolder(View itemView) {
        super(itemView);
        // Either field stays null if the inflated row has no view with that id.
        TitleTextView = (TextView)itemView.findViewById(R.id.tv_cell_title);
        ArrowImageView = (ImageView)itemView.findViewById(R.id.iv_cell_arrow);
    }

}
