/*
 * Shows a fixed sequence of fragments one at a time inside a single container. addFragments adds
 * them all at once with only the first visible and resets the current index. After that, forward
 * and backward hide the current fragment and show its neighbour. addFragments must run before
 * forward or backward, which read mFragments.
 */
package com.ellaria.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ellaria.R;

import java.util.ArrayList;

public class SwiftFragmentActivity extends FragmentActivity {
    private int mCurrentFragmentIndex;
    private ArrayList<Fragment> mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addFragments(@IdRes int containerViewId, ArrayList<Fragment> fragments) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Each fragment is tagged with its class name, so two fragments of the same class in
            // one list share a tag.
            String key = fragment.getClass().getName();
            transaction.add(containerViewId, fragment, key);
            // Everything but index 0 starts hidden, matching mCurrentFragmentIndex = 0.
            if (i > 0)
                transaction.hide(fragment);
        }
        transaction.commit();
        mCurrentFragmentIndex = 0;
        mFragments = fragments;
    }

    public void forward() {
        // With 3 fragments, forward works from indices 0 and 1 and does nothing at index 2.
        if (mCurrentFragmentIndex < mFragments.size() - 1) {
            Fragment from = mFragments.get(mCurrentFragmentIndex);
            Fragment to = mFragments.get(mCurrentFragmentIndex + 1);
            replace(from, to);
            mCurrentFragmentIndex++;
        }
    }

    public void backward() {
        if (mCurrentFragmentIndex > 0) {
            Fragment from = mFragments.get(mCurrentFragmentIndex);
            Fragment to = mFragments.get(mCurrentFragmentIndex - 1);
            replace(from, to);
            mCurrentFragmentIndex--;
        }
    }

    /**
     * Swaps visibility in one transaction without setting custom animations, unlike the add
     * transaction in addFragments.
     */
    private void replace(Fragment from, Fragment to) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null)
            transaction.hide(from);
        if (to != null)
            transaction.show(to);
        transaction.commit();
    }
}
