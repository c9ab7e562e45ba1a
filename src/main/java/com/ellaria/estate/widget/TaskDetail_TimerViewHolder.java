/*
 * Runs a stopwatch for a task item and stores its start and stop as whole-second Unix timestamps
 * in value_1 and value_2, where 0 means not set. A tap on the button starts timing, or stops it
 * after a confirmation; restarting an already started timer also asks first. While running, a
 * single-thread scheduled executor adds one to mCurrentValue each second and posts to a Handler
 * that redraws the elapsed time. onSetValues restores a stopped timer as a fixed duration and an
 * unstopped one as running.
 */
package com.ellaria.estate.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.db.table.DbModel;

public class TaskDetail_TimerViewHolder extends TaskDetailViewHolder {   
	public Button TimerButton;
    public TextView ValueView;
    public TextView StartTimeTextView;
    public TextView StopTimeTextView;
    
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Elapsed seconds shown in ValueView: counted up by TimerTask while running, otherwise derived
     * from the two timestamps.
     */
    private int mCurrentValue = 0;
    private boolean isRunning = false;
    private int mStartTimeStamp = 0;
    private int mStopTimeStamp = 0;
    
    public TaskDetail_TimerViewHolder(Activity context, View itemView) {
        super(context, itemView);

        TimerButton = (Button) itemView.findViewById(R.id.btn_task_starttimer);
        ValueView = (TextView) itemView.findViewById(R.id.tv_task_value);
        StartTimeTextView = (TextView) itemView.findViewById(R.id.tv_task_starttime);
        StopTimeTextView = (TextView) itemView.findViewById(R.id.tv_task_stoptime);
        
        TimerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The holder is flagged as changed on every tap, even if the dialog that follows
				// is cancelled.
				setDataChanged(true);
				if (!isRunning) {
					startTimer();
				} else {
					stopTimer();
				}
			}
        });
        // A row that leaves the window (scrolled away or the screen closed) stops its executor; a
        // running row attached again without a new bind starts it again.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View view) {
				if (isRunning && scheduledExecutorService.isShutdown()) {
					// Ticks were lost while detached, so the count is rebuilt from the wall clock
					// before a new executor starts.
					mCurrentValue = SysUtils.getCurrentTimeStamp() - mStartTimeStamp;
					startScheduled();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
				if (isRunning) {
					scheduledExecutorService.shutdown();
				}
			}
        });
    }
    
    @Override
    protected boolean getIsFault() {
		if (mStartTimeStamp != 0) {
			// minval and maxval are in minutes. For minval 5 and maxval 30 the allowed range is
			// 300 to 1800 seconds, so 1900 elapsed seconds is a fault; a timer never started is
			// never one.
			float minvalue = SysUtils.parseFloat(dbModel.getString("minval")) * 60;
			float maxvalue = SysUtils.parseFloat(dbModel.getString("maxval")) * 60;

			if (mCurrentValue > maxvalue ||
			    mCurrentValue < minvalue) {
				return true;
			}
		}

		return false;
	}
    
    @Override
	protected void onGetValues() {
		dbModel.add("value_1", Integer.toString(mStartTimeStamp));
		dbModel.add("value_2", Integer.toString(mStopTimeStamp));
	}
    
	@Override
	protected void onSetValues(DbModel dbModel) {
		super.onSetValues(dbModel);
		// A recycled holder may still run the previous row's timer: shut it down before any
		// other executor starts, otherwise two tasks would each add a second per tick.
		if (isRunning) {
			scheduledExecutorService.shutdown();
			isRunning = false;
			TimerButton.setBackgroundResource(R.drawable.timer_start);
		}
		// The "value" key only gates the restore; the timestamps themselves come from value_1 and
		// value_2.
		if (dbModel.getDataMap().containsKey("value")) {
			mStartTimeStamp = SysUtils.parseInt(dbModel.getString("value_1"));
			mStopTimeStamp = SysUtils.parseInt(dbModel.getString("value_2"));

			if (mStartTimeStamp != 0) {
				StartTimeTextView.setText(SysUtils.timeStamp2MonthDayTime(mStartTimeStamp));
				if (mStopTimeStamp == 0) {
					// Still running: elapsed time runs from the start to now, so a start of 1000
					// with now at 1300 shows 300 seconds, and ticking resumes.
					mCurrentValue = (int) (System.currentTimeMillis() / 1000) - mStartTimeStamp;
					ValueView.setText(SysUtils.secondToTime(mCurrentValue));

					startScheduled();
				} else {
					// Stopped: the shown time is fixed, so a start of 1000 and a stop of 1600 give
					// 600 seconds.
					mCurrentValue = mStopTimeStamp - mStartTimeStamp;
					ValueView.setText(SysUtils.secondToTime(mCurrentValue));
				}
				StopTimeTextView.setText(mStopTimeStamp != 0 ? SysUtils.timeStamp2MonthDayTime(mStopTimeStamp) : "");
			}
		}
	}
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the holder, so
     * handleMessage runs there and can touch ValueView. The message carries no data and only
     * triggers a redraw of mCurrentValue.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ValueView.setText(SysUtils.secondToTime(mCurrentValue));
		}
	};
	
	private void startScheduled() {
		isRunning = true;
		TimerButton.setBackgroundResource(R.drawable.timer_pause);
		// A shut-down executor cannot be reused, so each start builds a new one; the first tick
		// comes one second after starting.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new TimerTask(), 1, 1, TimeUnit.SECONDS);
	}
	
    private void startTimer() {
		if (mStartTimeStamp != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("确认重新计时？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A confirmed restart discards the previous run, clearing the count and the
					// stop time before a new start time is taken.
					mCurrentValue = 0;
					mStopTimeStamp = 0;
					mStartTimeStamp = (int) (System.currentTimeMillis() / 1000);

					StartTimeTextView.setText(SysUtils.timeStamp2MonthDayTime(mStartTimeStamp));
					StopTimeTextView.setText("");

					startScheduled();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
    	} else {
    		mStopTimeStamp = 0;
			mStartTimeStamp = (int) (System.currentTimeMillis() / 1000);
			StartTimeTextView.setText(SysUtils.timeStamp2MonthDayTime(mStartTimeStamp));
			StopTimeTextView.setText("");
			
			startScheduled();
    	}
	}
	
	private void stopTimer() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("确认结束本次计时？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stopping records the stop time and halts ticking; mCurrentValue keeps its last
				// count.
				mStopTimeStamp = (int) (System.currentTimeMillis() / 1000);
				StopTimeTextView.setText(SysUtils.timeStamp2MonthDayTime(mStopTimeStamp));
				
				scheduledExecutorService.shutdown();
				
				TimerButton.setBackgroundResource(R.drawable.timer_start);
				isRunning = false;
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	private class TimerTask implements Runnable {
		@Override
		public void run() {
			synchronized (ValueView) {
				mCurrentValue++;
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
