/*
 * Runs the Launch test through JUnit from a plain main method, prints the stack trace of each
 * failure and exits with the test result. Launch builds the launcher activity, then walks its
 * window's view tree depth first, printing one indented line per visible view that has a resource
 * id, text, or is not a container.
 */
package com.ellaria;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaria.estate.activity.GuidePagerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

/**
 * Starts the app: the stub server comes up, Robolectric creates AppBase and the launcher
 * activity, and what the first screen shows is printed.
 */
public class Start {
    public static void main(String[] args) {
        // runClasses blocks until every test in Launch has finished, so the failures read below
        // are complete.
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when the run had no failures, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Launch extends AppTestBase {
        @Test
        public void launch() {
            // setupActivity takes the activity through create, start and resume, so the view tree
            // exists and is filled before it is printed.
            GuidePagerActivity activity = Robolectric.setupActivity(GuidePagerActivity.class);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            // Returning here also skips the whole subtree, since the recursion below is never
            // reached for a hidden view.
            if (view.getVisibility() != View.VISIBLE)
                return;
            String id = "";
            try {
                // getResourceEntryName throws for an id that is not a resource, and the catch then
                // leaves the id empty.
                if (view.getId() != View.NO_ID)
                    id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // a view without a resource id
            }
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            // Containers with neither id nor text print nothing themselves but are still walked,
            // so their children only gain one more level of indent.
            if (!id.isEmpty() || !text.isEmpty() || !(view instanceof ViewGroup))
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
