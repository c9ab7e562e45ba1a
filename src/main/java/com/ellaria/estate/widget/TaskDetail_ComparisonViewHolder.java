/*
 * Shows a comparison row with two numeric inputs, their captions and a shared unit, loaded from
 * value_1, value_2, normal_title, abnormal_title and unit. Both inputs are written back as typed.
 * The row is a fault when value_2 minus value_1 falls outside the model's minval to maxval range.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import org.xutils.db.table.DbModel;

//对比表
public class TaskDetail_ComparisonViewHolder extends TaskDetailViewHolder
{

    public EditText value1EditText;
    public EditText value2EditText;

    public TaskDetail_ComparisonViewHolder(Activity context, View itemView)
    {
        super(context, itemView);
        value1EditText = (EditText) itemView.findViewById(R.id.edt_task_value1);
        value2EditText = (EditText) itemView.findViewById(R.id.edt_task_value2);
    }

    @Override
    protected void onSetValues(DbModel dbModel)
    {
        super.onSetValues(dbModel);
        // Each input is reloaded only when its key exists, with the watcher removed so the stored
        // text is not handled as an edit.
        if (dbModel.getDataMap().containsKey("value_1"))
        {
            value1EditText.removeTextChangedListener(mTextWatcher);
            value1EditText.setText(dbModel.getString("value_1"));
            value1EditText.addTextChangedListener(mTextWatcher);
        }
        if (dbModel.getDataMap().containsKey("value_2"))
        {
            value2EditText.removeTextChangedListener(mTextWatcher);
            value2EditText.setText(dbModel.getString("value_2"));
            value2EditText.addTextChangedListener(mTextWatcher);
        }
        // Captions and units change only when their keys exist; otherwise the labels keep whatever
        // text they already had.
        if (dbModel.getDataMap().containsKey("normal_title"))
        {
            TextView textView = (TextView) itemView.findViewById(R.id.tv_task_caption1);
            textView.setText(dbModel.getString("normal_title"));
        }
        if (dbModel.getDataMap().containsKey("abnormal_title"))
        {
            TextView textView = (TextView) itemView.findViewById(R.id.tv_task_caption2);
            textView.setText(dbModel.getString("abnormal_title"));
        }
        if (dbModel.getDataMap().containsKey("unit"))
        {
            TextView textView = (TextView) itemView.findViewById(R.id.tv_task_unita);
            textView.setText(dbModel.getString("unit"));
            textView = (TextView) itemView.findViewById(R.id.tv_task_unitb);
            textView.setText(dbModel.getString("unit"));
        }
    }

    @Override
    protected void onGetValues()
    {
        super.onGetValues();
        // Inputs are stored as typed, so an empty field is saved as "", not as "0".
        dbModel.add("value_1", value1EditText.getText().toString());
        dbModel.add("value_2", value2EditText.getText().toString());
    }

    @Override
    protected boolean getIsFault()
    {
        // Example: value_1 5 and value_2 12 give 7, which is a fault when minval is 0 and maxval
        // is 5.
        float Val1 = SysUtils.parseFloat(value1EditText.getText().toString());
        float Val2 = SysUtils.parseFloat(value2EditText.getText().toString());
        float currVal = Val2 - Val1;
        return getIsFaultRange(currVal);
    }
}
