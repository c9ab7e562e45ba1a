package com.ellaria.main;

import com.ellaria.estate.activity.SystemSummaryActivity;
import com.ellaria.gzl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class TmpSummaryTest extends MainTestBase {
    @Test
    public void opens() {
        SystemSummaryActivity a = Robolectric.setupActivity(SystemSummaryActivity.class);
        assertEquals("系统概述", text(a.getWindow().getDecorView(), R.id.tv_toolbar_title));
    }
}
