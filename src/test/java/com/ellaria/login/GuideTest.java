/*
 * Checks the two guide screens. The pager has four pages, and three dots follow the current page
 * and hide on the last one, whose start button opens login and finishes. TapGuideActivity opens
 * TaskListActivity either on its button or by itself after five seconds, and only once per
 * instance.
 */
package com.ellaria.login;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaria.estate.activity.GuidePagerActivity;
import com.ellaria.estate.activity.LoginActivity;
import com.ellaria.estate.activity.TapGuideActivity;
import com.ellaria.estate.activity.TaskListActivity;
import com.ellaria.gzl.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideTest extends LoginTestBase {
    @Test
    public void guidePagesMoveTheDotAndTheLastPageOpensLogin() {
        GuidePagerActivity activity = Robolectric.setupActivity(GuidePagerActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        LinearLayout dots = activity.findViewById(R.id.imageViewContainer);
        // Four pages share three dots; on the last page the dot row is made invisible, and it
        // shows again on return.
        assertEquals(4, pager.getAdapter().getCount());
        assertFocused(dots, 0);
        // Switching without smooth scroll applies the page at once, so the dots can be checked
        // right after.
        pager.setCurrentItem(2, false);
        assertFocused(dots, 2);
        pager.setCurrentItem(3, false);
        assertEquals(View.INVISIBLE, dots.getVisibility());
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertFocused(dots, 1);

        pager.setCurrentItem(3, false);
        activity.findViewById(R.id.btn_start_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Exactly the dot at the focused index must come from dot_focus and every other from dot_blur,
     * compared by the resource each drawable was created from.
     */
    private static void assertFocused(LinearLayout dots, int focused) {
        assertEquals(3, dots.getChildCount());
        for (int i = 0; i < 3; i++)
            assertEquals(i == focused ? R.drawable.dot_focus : R.drawable.dot_blur,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapGuideOpensTaskListOnItsButtonOrAfterFiveSeconds() {
        long start = System.currentTimeMillis();
        TapGuideActivity tapped = Robolectric.setupActivity(TapGuideActivity.class);
        // Two instances run side by side: one is tapped, the other is left to its timer.
        TapGuideActivity waited = Robolectric.setupActivity(TapGuideActivity.class);
        tapped.findViewById(R.id.btn_api_introduction_on_tapguide).performClick();
        waitFor(tapped::isFinishing);
        assertEquals(TaskListActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        // The tapped one finishes while the waiting one is still open.
        assertFalse(waited.isFinishing());

        waitFor(waited::isFinishing);
        // Time is counted from before either activity was created, so the timed finish comes no
        // sooner than 5000 ms.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        // Waiting another half second gives any second start from a timer time to be recorded.
        waitFor(() -> System.currentTimeMillis() - start > 5500);
        // started activities are recorded once for the whole app: the button's timer adds none
        assertEquals(TaskListActivity.class.getName(), shadowOf(waited).getNextStartedActivity().getComponent().getClassName());
        // Only one start is recorded for both instances together, so nothing is left after it is
        // read.
        assertNull(shadowOf(waited).getNextStartedActivity());
    }
}
