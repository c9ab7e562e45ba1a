/*
 * Shows an average table row with up to six labelled numeric inputs, whose labels come from
 * kind_group_text split on ";". Each input is stored under value_1 to value_6, and getIsFault
 * flags the row when any value deviates from the group average by more than maxval percent.
 * onSetValues sets how many rows this item shows, and onGetValues and getIsFault both loop only
 * over that many rows.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.db.table.DbModel;

//均值表
public class TaskDetail_AVGViewHolder extends TaskDetailViewHolder
{
    /**
     * Views for each row index, looked up on first use in initTextValue and reused when the holder
     * is rebound.
     */
    public EditText[] ValueViews;
    public TextView[] TextViews;
    public View[] ViewRows;

    /**
     * Row limit; it matches the six row layout ids below, so extra labels in kind_group_text are
     * dropped.
     */
    private static final int MAX_LENGTH = 6;
    private int[] mViewIds = new int[]{R.id.layout_task_row_0, R.id.layout_task_row_1, R.id.layout_task_row_2, R.id.layout_task_row_3,
            R.id.layout_task_row_4, R.id.layout_task_row_5};
    /**
     * Number of rows shown for the current item, from 0 to MAX_LENGTH.
     */
    private int mRowSize;

    public TaskDetail_AVGViewHolder(Activity activity, View itemView)
    {
        super(activity, itemView);
        ValueViews = new EditText[MAX_LENGTH];
        TextViews = new TextView[MAX_LENGTH];
        ViewRows = new View[MAX_LENGTH];
    }

    /**
     * Shows row index, labels it with text and a full-width colon, and loads value_{index+1} into
     * its input.
     */
    private void initTextValue(int index, String text)
    {
        View itemView = ViewRows[index];
        if (itemView == null)
        {
            itemView = this.itemView.findViewById(mViewIds[index]);
        }
        ViewRows[index] = itemView;
        itemView.setVisibility(View.VISIBLE);
        TextView textView = TextViews[index];
        if (textView == null)
        {
            textView = (TextView) itemView.findViewById(R.id.tv_task_key);
        }
        TextViews[index] = textView;
        textView.setText(text + "：");
        EditText editText = ValueViews[index];
        if (editText == null)
        {
            editText = (EditText) itemView.findViewById(R.id.edt_task_value);
        }
        ValueViews[index] = editText;
        String key = String.format(Locale.getDefault(), "value_%d", index + 1);
        // The value and its watcher are set only when value_n exists; a row without one is
        // emptied, so it does not keep another item's text.
        editText.removeTextChangedListener(mTextWatcher);
        if (dbModel.getDataMap().containsKey(key)) //表示 修改数据了
        {
            editText.setText(dbModel.getString(key));
            editText.addTextChangedListener(mTextWatcher);
        } else
        {
            editText.setText("");
        }
    }

    @Override
    protected void onGetValues()
    {
        if (ValueViews != null)
        {
            for (int i = 0; i < mRowSize; i++)
            {
                EditText editText = ValueViews[i];
                if (editText != null)
                {
                    String key = String.format(Locale.getDefault(), "value_%d", i + 1);
                    String value = editText.getText().toString();
                    // An empty input is saved as "0".
                    value = (value.isEmpty() ? "0" : value);
                    dbModel.add(key, value);
                }
            }
        }
    }

    @Override
    protected boolean getIsFault()
    {
        // Example: values 10, 12 and 14 average 12 and deviate 16.7%, 0% and 16.7%; with maxval 10
        // the row is a fault. No rows means no fault, and an all-zero group gives 0/0, NaN, which
        // never compares greater, so it is not a fault.
        boolean isFault = false;
        float valueAvg, valueSum = 0;
        int count = 0;
        float maxval = SysUtils.parseFloat(dbModel.getString("maxval"));
        List<Float> valueList = new ArrayList<Float>();
        if (ValueViews != null)
        {
            float currVal;
            for (int i = 0; i < mRowSize; i++)
            {
                EditText editText = ValueViews[i];
                if (editText != null)
                {
                    currVal = SysUtils.parseFloat(editText.getText().toString());
                    valueSum += currVal;
                    valueList.add(currVal);
                    count++;
                }
            }
        }
        if (count > 0)
        {
            valueAvg = valueSum / count;
            for (Float value : valueList)
            {
                float currVal = Math.abs(value - valueAvg) / valueAvg * 100;
                if (currVal > maxval)
                {
                    isFault = true;
                    break;
                }
            }
        }
        return isFault;
    }

    @Override
    protected void onSetValues(DbModel dbModel)
    {
        // Reset first, so an item without kind_group_text shows no rows and the loop below hides
        // all six.
        mRowSize = 0;
        super.onSetValues(dbModel);
        if (dbModel.getDataMap().containsKey("kind_group_text"))
        {
            List<String> textList = SysUtils.stringToList(dbModel.getString("kind_group_text"), ";");
            if (textList != null && textList.size() > 0)
            {
                mRowSize = Math.min(MAX_LENGTH, textList.size());
                // The cases fall through on purpose: 3 rows enters case 3 and runs cases 2 and 1
                // too, filling rows 2, 1 and 0; only case 1 breaks.
                switch (mRowSize)
                {
                    case 6:
                        initTextValue(5, textList.get(5));
                    case 5:
                        initTextValue(4, textList.get(4));
                    case 4:
                        initTextValue(3, textList.get(3));
                    case 3:
                        initTextValue(2, textList.get(2));
                    case 2:
                        initTextValue(1, textList.get(1));
                    case 1:
                        initTextValue(0, textList.get(0));
                        break;
                }
            }
        }
        // Rows that a previous item showed beyond this item's count are hidden again.
        for (int i = mRowSize; i < MAX_LENGTH; i++)
        {
            if (ViewRows[i] != null)
            {
                ViewRows[i].setVisibility(View.GONE);
            }
        }
    }
}
