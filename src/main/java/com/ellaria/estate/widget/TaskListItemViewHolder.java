/*
 * Extends TitleContentViewHolder with a clickable state icon. An integer state from 0 to 2 selects
 * both the icon and a matching status message from two parallel arrays.
 */
package com.ellaria.estate.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaria.gzl.R;
import com.ellaria.widget.TitleContentViewHolder;

public class TaskListItemViewHolder extends TitleContentViewHolder {
    private final int[] mStateResources = new int[] {
    		R.drawable.state_ok, R.drawable.state_fault, R.drawable.state_halt
    };
    
    private final String[] mStateMessage = new String[] {
    		"设备运行中", "设备故障", "设备停机"
    };
 
    private LinearLayout mStateLayout;
    public ImageView stateImageView;
    private int mArrowImageVisible;
    private static TaskListItemViewHolder mLasTaskListItemViewHolder;

    public TaskListItemViewHolder(View layoutView) {
        super(layoutView);

        stateImageView = (ImageView) layoutView.findViewById(R.id.btn_state);
        mStateLayout = (LinearLayout) layoutView.findViewById(R.id.layout_state_container);
    }

    public void setOnImageButtonsClick(View.OnClickListener listener) {
        stateImageView.setOnClickListener(listener);
    }
    
    public void setStateImage(int value) {
    	// Only the upper bound is checked. A value above 2 leaves the current image, while a
    	// negative value throws ArrayIndexOutOfBoundsException.
    	if(value <= 2) {
    		stateImageView.setImageResource(mStateResources[value]);
    	}
    }
    
    public String getStateText(int value) {
    	if(value <= 2) {
    		return mStateMessage[value];
    	}

    	// States without an entry get an empty message.
    	return "";
    }
}
