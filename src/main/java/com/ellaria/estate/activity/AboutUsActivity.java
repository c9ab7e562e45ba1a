/*
 * Shows the about page from AppConfig.ABOUTUS_URL in a WebView with JavaScript enabled, keeping
 * link navigation inside that same view. When a load reports an error, the WebView is hidden and
 * an error image takes its place; tapping the image reloads the URL and swaps the two views back.
 * The client and error handling are set up before the first load so that the initial request is
 * covered as well.
 */
package com.ellaria.estate.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ellaria.R;
import com.ellaria.base.ActivityBase;
import com.ellaria.estate.base.AppConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends ActivityBase {

    /*活动内容的WebView*/
    @ViewInject(R.id.wv_aboutus)
    private WebView mWebView;

    @ViewInject(R.id.iv_error_proxy)
    private ImageView mErrorImageView;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        this.initialActionbar("关于我们", View.VISIBLE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading each clicked URL in this view and returning true keeps navigation inside the
        // activity rather than handing it to another app.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported error, including one for a followed link, replaces the whole page
                // with the error image.
                mWebView.setVisibility(View.GONE);  //展示一张图片
                mErrorImageView.setVisibility(View.VISIBLE);
            }
        });
        mWebView.loadUrl(AppConfig.ABOUTUS_URL);
    }

    //错误页面点击监听事件
    @Event(R.id.iv_error_proxy)
    private void onErrProxyImageClick(View view){
        // The reload starts before the views are swapped; if it fails again, onReceivedError hides
        // the WebView once more.
        mWebView.loadUrl(AppConfig.ABOUTUS_URL);//重新进行加载
        view.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }
}
