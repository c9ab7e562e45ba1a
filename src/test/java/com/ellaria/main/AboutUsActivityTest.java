/*
 * Checks the about-us screen: its title and start URL, the swap to an error image when the WebView
 * client reports a failed load, and that a tap on the image reloads the page and swaps back.
 */
package com.ellaria.main;

import android.view.View;
import android.webkit.WebView;

import com.ellaria.estate.activity.AboutUsActivity;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends MainTestBase {
    @Test
    public void loadErrorShowsProxyImageWhoseTapReloads() {
        AboutUsActivity activity = Robolectric.setupActivity(AboutUsActivity.class);
        WebView web = (WebView) activity.findViewById(R.id.wv_aboutus);
        View error = activity.findViewById(R.id.iv_error_proxy);
        assertEquals("关于我们", text(activity.getWindow().getDecorView(), R.id.tv_toolbar_title));
        assertEquals(AppConfig.ABOUTUS_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, error.getVisibility());

        // Calls the installed WebViewClient directly with error code -2 to stand for a failed
        // load.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", AppConfig.ABOUTUS_URL);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, error.getVisibility());

        // Another URL is loaded first, so the reload check cannot pass on the old last-loaded URL.
        web.loadUrl("about:blank");
        error.performClick();
        assertEquals(AppConfig.ABOUTUS_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
    }
}
