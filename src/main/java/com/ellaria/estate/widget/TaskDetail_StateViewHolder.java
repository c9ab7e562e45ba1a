/*
 * Shows a normal/abnormal switch for a task item, with both captions taken from the data. A
 * checked switch means normal. A change recolors the row through setBackgroundColor and flags it
 * as changed, and getIsFault reports true while the switch is unchecked. Stored data uses the
 * opposite sense of the switch, so a fault of 0 and a value of "0" both mean normal.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ellaria.gzl.R;
import com.ellaria.widget.SwitchButton;

import org.xutils.db.table.DbModel;

public class TaskDetail_StateViewHolder extends TaskDetailViewHolder {
    public TextView NormalTextView;
    public TextView AbNormalTextView;
    public SwitchButton NormalButton;
    
    public TaskDetail_StateViewHolder(Activity context, View itemView) {
        super(context, itemView);

        NormalTextView = (TextView) itemView.findViewById(R.id.tv_task_normal_text);
        AbNormalTextView = (TextView) itemView.findViewById(R.id.tv_task_abnormal_text);
        NormalButton = (SwitchButton) itemView.findViewById(R.id.sbt_task_fault);

        if (NormalButton != null) {
            NormalButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setBackgroundColor();
                    setDataChanged(true);
                }
            });
        }
    }

    @Override
    protected boolean getIsFault() {
        return !NormalButton.isChecked();
    }

    @Override
    protected void onGetValues() {
        // Checked (normal) saves "0" and unchecked saves "1", matching the fault flag read in
        // onSetValues.
        dbModel.add("value", NormalButton.isChecked() ? "0" : "1");
    }

    @Override
    protected void onSetValues(DbModel dbModel) {
        super.onSetValues(dbModel);

        if (dbModel.getDataMap().containsKey("normal_title")) {
            NormalTextView.setText(dbModel.getString("normal_title"));
        }

        if (dbModel.getDataMap().containsKey("abnormal_title")) {
            AbNormalTextView.setText(dbModel.getString("abnormal_title"));
        }

        if (dbModel.getDataMap().containsKey("fault")) {
            int value = dbModel.getInt("fault");
            if (NormalButton != null) {
                // A fault of 0 checks the switch; any other number, such as 1, leaves it unchecked
                // and so abnormal.
                NormalButton.setChecked(value == 0);
            }
        }
    }
}
