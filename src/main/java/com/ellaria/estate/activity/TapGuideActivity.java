/*
 * Runs the splash page. It moves on to TaskListActivity either five seconds after creation, from a
 * background thread, or as soon as the button is tapped, whichever comes first. Both paths post a
 * message to the same Handler. The isFinished flag makes the handler navigate at most once and not
 * at all after the activity is destroyed.
 */
package com.ellaria.estate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ellaria.gzl.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * @Description: 启动页面
 */

@ContentView(R.layout.activity_tapguide)
public class TapGuideActivity extends Activity { 
	private boolean isFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		new Thread() {
			@Override
			public void run() {
				try {
				Thread.sleep(5*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendMessage(handler.obtainMessage(1));
			}
		}.start();
	}
	
    /**
     * Created on the main thread, so handleMessage runs on the UI thread even for the message sent
     * from the sleeping thread. Messages 1 and 2 are treated alike.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (isFinished)//已经跳转过，则不再处理
        		return; 
        	super.handleMessage(msg);
            //进入任务列表页面
            Intent intent = new Intent(TapGuideActivity.this, TaskListActivity.class);
            startActivity(intent);
            finish();
    		isFinished = true;
        }
    };

    @Override
    protected void onDestroy() {
    	// Blocks the pending timer message from opening the task list after the user has already
    	// left.
    	isFinished = true;//离开后不再跳转
    	super.onDestroy();
    }

    @Event(R.id.btn_api_introduction_on_tapguide)
    private void onBtnIKnowClick(View view) {
    	handler.sendMessage(handler.obtainMessage(2));
    }
}
