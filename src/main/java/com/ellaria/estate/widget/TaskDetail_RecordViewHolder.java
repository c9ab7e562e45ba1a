/*
 * Extends the number-range holder to show the previous reading and the item's last update time
 * next to the input, while its fault check always reports no fault.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import org.xutils.db.table.DbModel;

public class TaskDetail_RecordViewHolder extends TaskDetail_NumberRangeViewHolder {
	public TextView mUnit1TextView;
	private TextView mLastValueTextView;
	public TextView mLastValueCaption;
	 
    public TaskDetail_RecordViewHolder(Activity context, View itemView) {
        super(context, itemView);
        
        mUnit1TextView = (TextView)itemView.findViewById(R.id.tv_task_unit1);
        mLastValueTextView = (TextView) itemView.findViewById(R.id.tv_task_lastvalue);
        mLastValueCaption = (TextView) itemView.findViewById(R.id.tv_task_lastvalue_caption);
    }
    
    @Override
    protected boolean getIsFault() {
		return false;
	}
    
	@Override
	protected void onSetValues(DbModel dbModel) {
		super.onSetValues(dbModel);
		// Set without a containsKey check, unlike the other fields here.
		mLastValueTextView.setText(dbModel.getString("lastvalue"));
		if (dbModel.getDataMap().containsKey("item_update_time")) {
			// item_update_time is read as an int and formatted with the "MM/dd HH:mm" pattern into
			// the second unit label.
			mUnit1TextView.setText(SysUtils.timeStamp2DateTime(dbModel.getInt("item_update_time"),"MM/dd HH:mm"));
		}
	}
}
