/*
 * Extends the free-text holder with a unit label and a fault check on the typed value; loading and
 * saving the text come from TaskDetail_EditViewHolder.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellaria.gzl.R;

import org.xutils.db.table.DbModel;

public class TaskDetail_NumberRangeViewHolder extends TaskDetail_EditViewHolder {
	 private TextView mUnitTextView;
	
    public TaskDetail_NumberRangeViewHolder(Activity context, View itemView) {
        super(context, itemView);
        
        mUnitTextView = (TextView)itemView.findViewById(R.id.tv_task_unit);
    }
    
    @Override
    protected boolean getIsFault() {
		// The raw text goes to the inherited getIsFaultRange, so the range test sees exactly what
		// is in the field.
		return getIsFaultRange(ValueView.getText().toString());
	}
    
	@Override
	protected void onSetValues(DbModel dbModel) {
		super.onSetValues(dbModel);
		if (dbModel.getDataMap().containsKey("unit")) {
			mUnitTextView.setText(dbModel.getString("unit"));
		}
	}
}
