/*
 * Shows the repair-request web page from AppConfig.REMOTE_HOST inside a WebView and bridges it to
 * native features. Before loading, it stores the client's access token as a cookie for that URL so
 * the first request already carries it. The page can call toastMessage and scanBarcode on the
 * object registered as "native". The scanner's result comes back through onActivityResult and is
 * pushed into the page's setBarcode function. File-chooser results, started by WebChromeClientEx,
 * return the same way and go to that client's pending upload callback.
 */
package com.ellaria.estate.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.base.WebChromeClientEx;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zxing.activity.CaptureActivity;

@ContentView(R.layout.activity_repair_form)
public class RepairFormActivity extends ActivityBase { 
    /**
     * Also tracks the page's pending file-upload callback and last image Uri, which
     * onActivityResult reads.
     */
    private WebChromeClientEx mWebChromeClientEx;
    /**
     * Request codes that route onActivityResult to the file-chooser or barcode branch.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    private final static int SCANNING_REQUEST_CODE = 0;

    @ViewInject(R.id.webView1)  
    private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		final String loadUrl = AppConfig.REMOTE_HOST + "/Flow/index";  
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);  
        // The chrome client drives the progress bar and handles the page's file-chooser requests.
        mWebChromeClientEx = new WebChromeClientEx(this, progressBar);  
        WebSettings settings = mWebView.getSettings();  
        settings.setBuiltInZoomControls(true);  
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true);  
        settings.setSaveFormData(true);  
        settings.setJavaScriptEnabled(true);  
        settings.setGeolocationEnabled(true);  
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");  
        settings.setDomStorageEnabled(true);  
        mWebView.requestFocus();  
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
        mWebView.getSettings().setSupportMultipleWindows(true);  
        mWebView.setWebViewClient(new WebViewClient());  
        mWebView.setWebChromeClient(mWebChromeClientEx);  
        
        // Registers the bridge under the JavaScript name "native", so the page calls, for example,
        // native.scanBarcode().
        mWebView.addJavascriptInterface(new JsInteraction(), "native");
        
        // 同步Cookie  
        CookieSyncManager.createInstance(this);  
        CookieManager cookieManager = CookieManager.getInstance();  
        // Sets the cookie before loadUrl so the initial request already sends the token. sync()
        // flushes it to the cookie store first.
        String cookieString = "access_token=" + AppBase.WebClient.getToken();
        cookieManager.setCookie(loadUrl, cookieString);  
        CookieSyncManager.getInstance().sync();  
  
        // 加载url  
        mWebView.loadUrl(loadUrl);
        
        initialActionbar("报修维修", View.VISIBLE);
	}

    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
       super.onActivityResult(requestCode, resultCode, intent);  
       switch(requestCode) {
       case FILECHOOSER_RESULTCODE:
            // If no upload is pending, the result is ignored.
            if (null == mWebChromeClientEx.getUploadMessage())  
                break;  
            // A cancelled chooser or a missing intent gives null.
            Uri result = intent == null || resultCode != RESULT_OK ? null  
                : intent.getData();
            // Without a returned Uri, the client's last image Uri is used instead.
            if (result == null)
            	result = mWebChromeClientEx.getLastImageUri();
            // The callback is cleared after delivery so a later result cannot answer the same
            // request twice.
            mWebChromeClientEx.getUploadMessage().onReceiveValue(result);  
            mWebChromeClientEx.setUploadMessage(null);
            break;
        case SCANNING_REQUEST_CODE:
            // Only a successful scan is handled. The code is read from the "result" extra.
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                String area_tagid = bundle.getString("result");
                // An empty scan is not passed to the page.
                if (!TextUtils.isEmpty(area_tagid)) {
                	// 扫描结果作为JS字符串字面量传入，避免脚本注入
                	mWebView.loadUrl( "javascript:setBarcode(" + JSONObject.quote(area_tagid) + ")"); 
                } 
            }
            break;
       }
    }  
  
    // 提供给网页调用的本地接口
    public class JsInteraction {
    	@JavascriptInterface
        public void toastMessage(String message) {
    	   Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    	
    	@JavascriptInterface
        public void scanBarcode() {
    		// Opens the barcode scanner for a result. onActivityResult matches the returned code
    		// against SCANNING_REQUEST_CODE.
    		Intent openCameraIntent = new Intent(RepairFormActivity.this,CaptureActivity.class); 
    	    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	    startActivityForResult(openCameraIntent, SCANNING_REQUEST_CODE);  
        }
   }
}
