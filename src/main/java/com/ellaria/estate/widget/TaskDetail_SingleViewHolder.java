/*
 * Shows a single-choice task value as a Spinner filled from the given list of option strings. The
 * stored value is the selected position, not the option text: onGetValues writes the index, and
 * onSetValues parses it back and selects it. Any selection event flags the holder as changed.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.table.DbModel;

public class TaskDetail_SingleViewHolder extends TaskDetailViewHolder {
	public Spinner ValueView;
	
    public TaskDetail_SingleViewHolder(Activity context, View itemView, List<String> data) {
        super(context, itemView);
        
        // A null list is replaced by an empty one so the adapter can still be built.
        if(data == null) {
        	data = new ArrayList<String>();
        }
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        ValueView = (Spinner) itemView.findViewById(R.id.spn_task_value);
        ValueView.setAdapter(adapter);
        ValueView.setSelection(0, true);
        ValueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	setDataChanged(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
	
    @Override
    protected void onGetValues() {
    	int i = ValueView.getSelectedItemPosition();
		// Choosing the third option stores "2". With no selection the spinner returns
		// INVALID_POSITION, which is stored as "-1".
		dbModel.add("value", Integer.toString(i));
    }
    
	@Override
	protected void onSetValues(DbModel dbModel) {
		super.onSetValues(dbModel);
		if (dbModel.getDataMap().containsKey("value")) {
			int value = SysUtils.parseInt(dbModel.getString("value"));
			ValueView.setSelection(value, true);
		}
	}

}
