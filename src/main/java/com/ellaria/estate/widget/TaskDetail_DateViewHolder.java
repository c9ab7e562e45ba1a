/*
 * Shows a task's date field as text and lets the user pick a new date from a DatePickerDialog. A
 * tap flags the holder as changed and opens the picker at today's date rather than the shown one.
 * The chosen date is written back to the TextView in a year-month-day display pattern. onGetValues
 * stores that displayed text under "value" and onSetValues puts stored text back, so the saved
 * form is the formatted string, not a timestamp.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ellaria.gzl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.xutils.db.table.DbModel;

public class TaskDetail_DateViewHolder extends TaskDetailViewHolder {
    public TextView ValueView;

    public TaskDetail_DateViewHolder(Activity context, View itemView) {
        super(context, itemView);

        ValueView = (TextView) itemView.findViewById(R.id.tv_task_date);
        ValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set as soon as the picker opens, so cancelling the dialog still
                // leaves the holder marked as changed.
                setDataChanged(true);

                Calendar mycalendar = Calendar.getInstance();
                int year = mycalendar.get(Calendar.YEAR);
                int month = mycalendar.get(Calendar.MONTH);
                int day = mycalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                        // The picked date is built as "y-M-d"; the picker's month is zero-based
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // The string is not zero padded: month index 2 and day 5 end in "-3-5".
                        // SimpleDateFormat still parses this against "MM" and "dd", because
                        // numeric fields accept fewer digits.
                        String ymdString = year + "-" + (month + 1) + "-" + dayOfMonth;
                        try {
                            Date date = inputFormat.parse(ymdString);
                            ValueView.setText(dateFormat.format(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, year, month, day);

                dpd.show();
            }
        });
    }

    @Override
    protected void onGetValues() {
        dbModel.add("value", ValueView.getText().toString());
    }

    @Override
    protected void onSetValues(DbModel dbModel) {
        super.onSetValues(dbModel);

        // Without the key the view keeps whatever text it already had.
        if (dbModel.getDataMap().containsKey("value")) {
            // "value" holds the text that onGetValues saved.
            ValueView.setText(dbModel.getString("value"));
        }
    }

}
