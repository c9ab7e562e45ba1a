/*
 * Checks a JSON endpoint for a newer build and, when one is offered, takes the user from a confirm
 * dialog through the download to the system installer. Update fetches the URL with xUtils, parses
 * it with Gson into UpdateInfo and compares its Version with this package's versionCode.
 * showUpdateDialog, download and install then run in that order, each started from the previous
 * step's callback. The APK is saved in the app's external files directory and handed to the
 * installer through FileProvider.
 */
package com.ellaria.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ellaria.bean.UpdateInfo;
import com.google.gson.Gson;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新：读取服务器版本信息，比本机新则提示下载并安装
 */
public class UpdateManager {
    private Context mContext;
    private String mUrl;

    public UpdateManager(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public void Update() {
        // Silent check: nothing is shown when the app is already up to date.
        Update(false);
    }

    /**
     * @param showLatest 没有新版本时提示“版本已经是最新！”
     */
    public void Update(final boolean showLatest) {
        x.http().get(new RequestParams(mUrl), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                UpdateInfo info = new Gson().fromJson(result, UpdateInfo.class);
                // Only a strictly greater Version opens the dialog. If the local version code
                // cannot be read it counts as 0, so any positive Version offers an update.
                if (info != null && info.Version > getVersionCode()) {
                    showUpdateDialog(info);
                } else if (showLatest) {
                    Toast.makeText(mContext, "版本已经是最新！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Request failures are only logged, so the user sees nothing.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showUpdateDialog(final UpdateInfo info) {
        // AlertDialog needs an activity context, because an application context has no window
        // token to show it.
        new AlertDialog.Builder(mContext).setTitle("版本更新")
                .setMessage("发现新版本：" + info.Name + "，是否下载更新？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        download(info.Url);
                    }
                })
                .setNegativeButton("以后再说", null).show();
    }

    private void download(String url) {
        // The dialog is indeterminate and not cancelable, so the user waits until onFinished
        // dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(mContext, null, "正在下载新版本，请稍候...", true, false);
        // The fixed name means each download overwrites the previous update.apk.
        File target = new File(mContext.getExternalFilesDir(null), "update.apk");
        SysUtils.downloadFile(url, target, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                install(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "下载失败：" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog closes in each
                // case.
                dialog.dismiss();
            }
        });
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match the manifest's FileProvider, and its paths must include the
        // external files directory.
        intent.setDataAndType(FileProvider.getUriForFile(mContext, "com.ellaria.fileProvider", file),
                "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK allows starting it from
        // a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
