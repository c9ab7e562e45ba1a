/*
 * Shows the text of each message's obj as a short toast in the given activity, and ignores
 * messages whose obj is null.
 */
package com.ellaria.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 在界面上提示消息中的文字
 */
public class MessageHandler extends Handler {
    private Activity mActivity;

    public MessageHandler(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            Toast.makeText(mActivity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
