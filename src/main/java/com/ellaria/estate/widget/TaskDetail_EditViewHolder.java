/*
 * Binds a free-text task value to an EditText, saving the typed text under "value" and loading it
 * back.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ellaria.gzl.R;

import org.xutils.db.table.DbModel;

public class TaskDetail_EditViewHolder extends TaskDetailViewHolder {
	public EditText ValueView;
	
    public TaskDetail_EditViewHolder(Activity context, View itemView) {
        super(context, itemView);
        
        ValueView = (EditText)itemView.findViewById(R.id.edt_task_value);
    }
    
    @Override
	protected void onGetValues() {
		dbModel.add("value", ValueView.getText().toString());
	}
    
	@Override
	protected void onSetValues(DbModel dbModel) {
		if (dbModel.getDataMap().containsKey("value")) {
			// The inherited watcher is detached while the stored text is loaded, so loading data
			// does not reach mTextWatcher; it is attached again right after.
			ValueView.removeTextChangedListener(mTextWatcher);
			ValueView.setText(dbModel.getString("value"));
			ValueView.addTextChangedListener(mTextWatcher);
		}
	}
}
