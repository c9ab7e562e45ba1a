/*
 * Runs a background loop that asks the server for the latest repair task and posts a status-bar
 * notification when that task's id differs from the one last seen. onStartCommand starts the
 * single worker thread; each pass checks the network, waits 60 s when offline, and otherwise sends
 * getRepairTask and sleeps 120 s. The listener compares the returned id with last_repair_id in
 * ApplicationBase.LocalData, stores the new id and calls showNotificationIcon. onDestroy
 * interrupts the thread, and the loop ends at its interrupt check or when a sleep is interrupted.
 */
package com.ellaria.estate.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ellaria.R;
import com.ellaria.base.ApplicationBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.estate.activity.RepairFormActivity;
import com.ellaria.estate.base.AppBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台检测是否有新任务
 */
@SuppressWarnings("deprecation")
public class CheckNewService extends Service
{
    /**
     * The one polling thread for this service; null means no loop has been started, so repeated
     * start commands reuse the running thread instead of starting a second one.
     */
    private Thread mThread;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("run", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (mThread == null)
        {
            mThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (true)
                    {
                        if (Thread.currentThread().isInterrupted())
                        {
                            break;
                        }
                        // When offline, no request is sent, and the network is checked again a
                        // minute later.
                        if (ApplicationBase.checkNetworkAvailable() == false)
                        {
                            try
                            {
                                Thread.sleep(60000);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                break;
                            }
                        } else
                        {
                            try
                            {
                                // The request is sent and the loop then sleeps 120 s whatever the
                                // reply, so the server is asked at most once every two minutes
                                // while online.
                                AppBase.WebClient.getRepairTask(new ApplicationListener.OnPostExecutedListener()
                                {
                                    @Override
                                    public void postExecuted(int tag, Object object)
                                    {
                                        if (tag == WebApiBase.API_SUCCESS_CODE)
                                        {
                                            try
                                            {
                                                JSONObject jnb = new JSONObject(object.toString());
                                                // A missing stored value reads as 0. For example,
                                                // stored 0 and returned id 17 stores 17 and
                                                // notifies; the next reply with id 17 changes
                                                // nothing, and a later id 18 notifies again.
                                                if (jnb.getInt("id") != ApplicationBase.LocalData.getInt("last_repair_id", 0))
                                                {
                                                    ApplicationBase.LocalData.edit().putInt("last_repair_id", jnb.getInt("id")).commit();
                                                    showNotificationIcon(getApplicationContext(), jnb.getString("title"));
                                                }
                                            } catch (JSONException e)
                                            {
                                                // A reply without an int id or a string title is
                                                // logged and skipped; the loop keeps polling.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                Thread.sleep(120000);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
            });
            mThread.start();
        }
        // With START_REDELIVER_INTENT the system recreates the service after its process is killed
        // and redelivers the last intent, which starts a new polling thread.
        return START_REDELIVER_INTENT;
    }

    /**
     * 在系统通知栏显示通知图标
     *
     * @param context
     */
    public static void showNotificationIcon(Context context, String message)
    {
        // Builds a notification that cancels itself when tapped, plays the default sound and
        // appends the task title to the fixed text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context,
                RepairFormActivity.class);
        builder.setAutoCancel(true);
        // 设置通知被创建时在状态栏显示的通知图标
        builder.setSmallIcon(R.drawable.about);
        //通知时发出默认的声音
        builder.setDefaults(Notification.DEFAULT_SOUND);
        //设置状态栏提示
        builder.setTicker("您有一个新的维修任务");
        //设置显示通知信息的内容
        builder.setContentText("您有一个新的维修任务" + message);
        //设置通知的标题
        builder.setContentTitle("新任务通知");
        // 将Intent封装为PendingIntent
        PendingIntent intentPend = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Tapping the notification opens RepairFormActivity; FLAG_CANCEL_CURRENT replaces any
        // earlier PendingIntent with request code 0.
        builder.setContentIntent(intentPend);
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new task notification replace the one still shown.
        manager.notify(0, builder.build());
    }

    @Override
    public void onDestroy()
    {
        // The loop can stop at its isInterrupted check, or when either sleep is interrupted and
        // breaks out.
        mThread.interrupt();
        // An interrupt that lands outside a sleep stays set on the thread, so the next check or
        // sleep still ends the loop after the field is cleared.
        mThread = null;
        super.onDestroy();
    }
}
