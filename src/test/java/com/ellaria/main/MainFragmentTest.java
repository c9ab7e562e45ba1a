/*
 * Checks the Home fragment of MainActivity: the current-project line and the two-image banner that
 * swaps images every five seconds of looper time. It also covers each work entry, which sets an
 * AppConfig flag before opening VirtualPlanListActivity, and how entries and the upload progress
 * bar follow the signed-in account.
 */
package com.ellaria.main;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellaria.base.ApplicationBase;
import com.ellaria.estate.activity.MainActivity;
import com.ellaria.estate.activity.RepairFormActivity;
import com.ellaria.estate.activity.VirtualPlanListActivity;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;
import com.ellaria.widget.SlideShowView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class MainFragmentTest extends MainTestBase {
    @Test
    public void homeShowsProjectBannerAndOpensEachWorkKind() {
        MainActivity activity = startMain("admin");
        View home = activity.getSupportFragmentManager().findFragmentByTag("Home").getView();
        assertEquals("当前项目：阳光花园", text(home, R.id.tv_companyname));

        SlideShowView banner = (SlideShowView) home.findViewById(R.id.slideshowView);
        assertEquals(2, banner.getChildCount());
        // Banner images load in the background; waiting for a BitmapDrawable ensures the first one
        // is in place before the timing checks.
        waitFor(() -> ((ImageView) banner.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, banner.getChildAt(1).getVisibility());
        // Five seconds of looper time flip the banner to its second image.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, banner.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
        waitFor(() -> ((ImageView) banner.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

        // The entries are listed so that each one's index is the select flag it stores, 0 to 4.
        int[] entries = {R.id.ll_main_check, R.id.ll_main_mainten, R.id.ll_main_guard, R.id.ll_main_cleaning, R.id.ll_main_vistor};
        for (int flag = 0; flag < entries.length; flag++) {
            assertEquals(View.VISIBLE, home.findViewById(entries[flag]).getVisibility());
            home.findViewById(entries[flag]).performClick();
            assertEquals(VirtualPlanListActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals(flag, AppConfig.getSelectFlag());
        }
        home.findViewById(R.id.ll_main_repair).performClick();
        assertEquals(RepairFormActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The system-info entry stays hidden even for admin.
        assertEquals(View.GONE, home.findViewById(R.id.ll_main_systeminfo).getVisibility());
    }

    @Test
    public void entriesFollowPermissionsAndUploadProgressShows() throws Exception {
        MainActivity worker = startMain("worker");
        View home = worker.getSupportFragmentManager().findFragmentByTag("Home").getView();
        // The worker has no guard entry but does have the check entry.
        assertEquals(View.GONE, home.findViewById(R.id.ll_main_guard).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main_check).getVisibility());
        ProgressBar upload = (ProgressBar) home.findViewById(R.id.pgb_upload);
        assertEquals(View.GONE, upload.getVisibility());
        // worker has six tasks; one waiting to upload (status 1) leaves 100 - ceil(100/6) = 83
        ApplicationBase.DbContext.execNonQuery("update task set status=1 where id=1001");
        // The bar is refreshed on a timer, so five seconds of looper time must pass before it
        // shows the changed count.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals(83, upload.getProgress());

        // The guard account gets the guard and visitor entries, while check, maintenance, cleaning
        // and device-document are hidden.
        MainActivity guard = startMain("guard");
        home = guard.getSupportFragmentManager().findFragmentByTag("Home").getView();
        for (int id : new int[]{R.id.ll_main_check, R.id.ll_main_mainten, R.id.ll_main_cleaning, R.id.ll_main_devdocument})
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main_guard).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_main_vistor).getVisibility());
    }
}
