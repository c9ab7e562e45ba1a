/*
 * Periodically pushes locally stored tasks to the server while the network is up. onStartCommand
 * starts one worker thread. Each pass reads tasks with start_time > 0 and status 1 from the local
 * database and sends each one's current state. A success sets the task's status to 2 so later
 * passes skip it. For tasks whose current_state is 0, the detail rows with state 1 are also
 * uploaded. Passes run a minute apart, offline checks every 2 s, and an interrupt from onDestroy
 * ends the loop at its next check or sleep.
 */
package com.ellaria.estate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ellaria.base.ApplicationBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.bean.EntityBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.bean.Task;
import com.ellaria.estate.bean.TaskDetail;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

/**
 * 后台上传任务到服务器
 */
@SuppressWarnings("deprecation")
public class UploadService extends Service
{
    /**
     * The single upload thread; null means none has been started, and onDestroy interrupts and
     * clears it.
     */
    private Thread mThread;

    @Override
    public IBinder onBind(Intent intent)
    {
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
                        if (ApplicationBase.checkNetworkAvailable() == false)
                        {
                            try
                            {
                                // Offline, the network is checked again every 2 s, much sooner
                                // than the one-minute gap between upload passes.
                                Thread.sleep(2000);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                break;
                            }
                        } else
                        {
                            List<Task> taskList = new ArrayList<Task>();
                            try
                            {
                                LoginUser loginUser = LoginUser.getInstance();
                                final int userId = loginUser.getId();
                                // Only tasks that have started (start_time > 0) and are still at
                                // status 1 are picked up, newest id first.
                                Selector selector = EntityBase.getSelector(Task.class).where("start_time", ">", 0).and("status", "=", 1)
                                        .orderBy("id desc");
                                taskList = selector.findAll();
                                if (taskList != null && taskList.size() > 0)
                                {
                                    for (final Task task : taskList)
                                    {
                                        // On success the status becomes 2 and only that column is
                                        // written back, so the task drops out of this query; on
                                        // failure it stays at 1 and is sent again on the next
                                        // pass.
                                        AppBase.WebClient.updateTaskCurrentState(task, new ApplicationListener.OnPostExecutedListener()
                                        {
                                            @Override
                                            public void postExecuted(int tag, Object object)
                                            {
                                                if (tag == WebApiBase.API_SUCCESS_CODE)
                                                {
                                                    task.setStatus((short) 2);
                                                    EntityBase.updateInstance(task, "status");
                                                }
                                            }
                                        });
                                        // For a task at current_state 0 its details with state 1
                                        // are uploaded too; the listener is null, so that upload's
                                        // result is not checked here.
                                        if (task.getCurrent_state() == 0)
                                        {
                                            Selector selector1 = EntityBase.getSelector(TaskDetail.class).where("task_id", "=", task.getId())
                                                    .and("state", "=", 1);
                                            List<TaskDetail> details = selector1.findAll();
                                            AppBase.WebClient.uploadTask(details, task, null);
                                        }
                                        // A 200 ms gap between tasks; an interrupt here ends the
                                        // whole loop through the catch below.
                                        Thread.sleep(200);
                                    }
                                }
                            } catch (DbException e)
                            {
                                // A database error abandons the rest of this pass, but the loop
                                // still waits the minute below and tries again.
                                e.printStackTrace();
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                                break;
                            }

                            try
                            {
                                Thread.sleep(1 * 60000);   //每隔1分钟检测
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
        // START_REDELIVER_INTENT lets the system recreate the service after its process dies and
        // redeliver the intent, which starts a new upload loop.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        mThread.interrupt();
        mThread = null;
        super.onDestroy();
    }
}
