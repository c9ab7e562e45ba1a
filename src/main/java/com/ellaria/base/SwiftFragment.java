package com.ellaria.base;

import android.support.v4.app.Fragment;

/**
 * Fragment shown by a SwiftFragmentActivity.
 */
public class SwiftFragment extends Fragment {
}
