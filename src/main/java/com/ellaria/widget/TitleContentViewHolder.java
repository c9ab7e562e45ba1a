/*
 * Adds the row's detail text view to the title and arrow views that TitleViewHolder already
 * caches.
 */
package com.ellaria.widget;

import android.view.View;
import android.widget.TextView;

import com.ellaria.R;

public class TitleContentViewHolder extends TitleViewHolder {
    public TextView ContentTextView;

    public TitleContentViewHolder(View itemView) {
        super(itemView);
        ContentTextView = (TextView)itemView.findViewById(R.id.tv_cell_detail);
    }
}
