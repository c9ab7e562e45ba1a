/*
 * Checks app start-up under Robolectric. It verifies that the application class is AppBase, that
 * the web client points to the local stub server, that the database accepts a statement and that
 * the network counts as available. It also checks that the launcher activity is
 * GuidePagerActivity, showing a four-page pager.
 */
package com.ellaria;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.activity.GuidePagerActivity;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {
    @Test
    public void appCreatesItsCoreAndOpensTheLauncher() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppBase);
        assertEquals("http://127.0.0.1:18080", AppBase.WebClient.getRemoteHost());
        assertEquals(AppConfig.REMOTE_HOST, AppBase.WebClient.getRemoteHost());
        // Any DbException thrown here fails the test, which shows that the application's onCreate
        // opened the database.
        ApplicationBase.DbContext.execNonQuery("create table probe(id integer)");
        assertTrue(ApplicationBase.checkNetworkAvailable());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(GuidePagerActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views exist before
        // the lookup below.
        Activity activity = Robolectric.buildActivity(GuidePagerActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
    }
}
