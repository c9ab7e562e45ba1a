/*
 * Ties a WebView's load progress to a progress bar and answers page file inputs with a chooser
 * that offers gallery images plus a camera capture. onShowFileChooser stores an adapter callback
 * and a freshly named photo file, then starts the chooser with request code 2. The getters let the
 * activity that receives that result hand the picked or captured image to the page.
 */
package com.ellaria.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;

/**
 * 显示网页加载进度，并为网页的文件选择提供拍照或相册选择（请求码2）
 */
public class WebChromeClientEx extends WebChromeClient {
    private Activity mActivity;
    private ProgressBar mProgressBar;
    private ValueCallback<Uri> mUploadMessage;
    private Uri mLastImageUri;
    private File mLastImageFile;

    public WebChromeClientEx(Activity activity, ProgressBar progressBar) {
        mActivity = activity;
        mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar hides at 100 and reappears for any lower value, so a new load shows it again.
        mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        mProgressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Wraps the multi-file callback in a single-Uri one: a null value reaches the page as
        // null, and any Uri arrives as a one-element array.
        mUploadMessage = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
            }
        };
        // A new timestamped file for each chooser; the camera writes into it only if a photo is
        // taken, which getLastImageUri detects by the file's length.
        mLastImageFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared in the manifest whose paths cover the
        // pictures directory, otherwise getUriForFile throws.
        mLastImageUri = FileProvider.getUriForFile(mActivity, "com.ellaria.fileProvider", mLastImageFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mLastImageUri);
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, "选择图片");
        // The camera intent appears as an extra entry next to the gallery picker in the same
        // chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        mActivity.startActivityForResult(chooser, 2);
        // Returning true tells the WebView that the chooser is handled here and the callback will
        // be used.
        return true;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    /** 相机写入了照片时返回其地址，否则（如取消）返回null */
    public Uri getLastImageUri() {
        return mLastImageFile != null && mLastImageFile.length() > 0 ? mLastImageUri : null;
    }
}
