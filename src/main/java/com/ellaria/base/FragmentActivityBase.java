/*
 * Does the same work as ActivityBase but on the support FragmentActivity, so fragment-hosting
 * screens get the same action bar and debounced search. After the content view holding
 * include_actionbar is set, initialActionbar wires the back button, title and optional right
 * button. With the search type, edits in the input reach SearchTextWatcher, which keeps at most
 * one delayed message pending in SearchHandler. When the handler fires, it calls search, which
 * forwards the input text to onSearch. onCreate also permits all operations under the thread's
 * StrictMode policy and registers with ApplicationBase.
 */
package com.ellaria.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaria.R;
import com.ellaria.utils.SysUtils;

public class FragmentActivityBase extends FragmentActivity {
    /**
     * Right-button modes: NONE skips the right button, SEARCH adds the search icon plus input box,
     * and OTHER only forwards clicks to onRightButtonClick.
     */
    public static final int RIGHT_BUTTON_NONE = 0;
    public static final int RIGHT_BUTTON_SEARCH = 1;
    public static final int RIGHT_BUTTON_OTHER = 2;
    private ViewGroup mActionbar;
    private SearchTextWatcher mSearchTextWatcher;
    private EditText mEdtSearchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        ApplicationBase.addActivity(this);
    }

    protected void initialActionbar(String title, int hideBackButton) {
        initialActionbar(title, hideBackButton, RIGHT_BUTTON_NONE);
    }

    /**
     * hideBackButton is used as a View visibility constant (VISIBLE, INVISIBLE or GONE). Calling
     * this before the content view is set finds no action bar, and nothing happens.
     */
    protected void initialActionbar(String title, int hideBackButton, final int rightButtonType) {
        mActionbar = (ViewGroup) findViewById(R.id.include_actionbar);
        if (mActionbar != null) {
            ImageView btnBack = (ImageView) findViewById(R.id.iv_toolbar_back);
            if (btnBack != null) {
                btnBack.setVisibility(hideBackButton);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackButtonClick(v);
                    }
                });
            }

            // A layout that includes include_actionbar is expected to carry tv_toolbar_title as
            // well; it is not null-checked.
            TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
            tvTitle.setText(title);

            if (rightButtonType != RIGHT_BUTTON_NONE) {
                ImageView btnRight = (ImageView) findViewById(R.id.btn_toolbar_rightbutton);

                if (RIGHT_BUTTON_SEARCH == rightButtonType) {
                    btnRight.setBackgroundResource(R.drawable.main_index_search_normal);
                    View searchInputView = findViewById(R.id.layout_search_input);
                    // Without layout_search_input no watcher is attached and mEdtSearchInput
                    // remains null, which makes search() a no-op.
                    if (searchInputView != null) {
                        mSearchTextWatcher = new SearchTextWatcher(this);
                        mEdtSearchInput = (EditText) searchInputView.findViewById(R.id.edt_search_input);
                        mEdtSearchInput.addTextChangedListener(mSearchTextWatcher);
                    }
                }

                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (RIGHT_BUTTON_SEARCH == rightButtonType) {
                            // Shows or hides the input's parent layout. It relies on
                            // mEdtSearchInput having been set, which happens only when the search
                            // input exists.
                            SysUtils.toggleView((View)mEdtSearchInput.getParent());
                        }
                        onRightButtonClick(view);
                    }
                });
            }
        }
    }

    /**
     * Only SearchHandler calls this, and it passes the whole current input text.
     */
    private void search() {
        if (mEdtSearchInput != null)
            onSearch(mEdtSearchInput.getText().toString());
    }

    protected void onSearch(String keyword) {
    }

    protected void onRightButtonClick(View view) {

    }

    /**
     * The default back action finishes the activity; override to change it.
     */
    protected void onBackButtonClick(View v) {
        finish();
    }

    /**
     * Static nested handler that reaches the activity through mActivityBase. It runs on the looper
     * of the thread that created it in initialActionbar.
     */
    private static class SearchHandler extends Handler {
        private FragmentActivityBase mActivityBase;
        private long mLastTextChangedTime;
        public static final long DELAY_PERIOD = 1000;

        public SearchHandler(FragmentActivityBase ab) {
            mActivityBase = ab;
            // A zero start means the first message passes the check, since its time stamp is far
            // more than DELAY_PERIOD past 0.
            mLastTextChangedTime = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                long now = (long) msg.obj;
                // Messages carry the stamp of their edit; each edit drops the pending one, so only
                // the last edit of a burst arrives. Edits at t, t+300 and t+600 ms search once, on
                // t+600's message, with the final text.
                if (now - mLastTextChangedTime > DELAY_PERIOD) {
                    // text change timeout, search
                    mActivityBase.search();
                }
                // Recorded on every delivered message, even when no search ran.
                mLastTextChangedTime = now;
            }
        }
    }

    class SearchTextWatcher implements TextWatcher {
        private SearchHandler mSearchHandler;

        public SearchTextWatcher(FragmentActivityBase activity) {
            mSearchHandler = new SearchHandler(activity);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit replaces the pending message with its own, one DELAY_PERIOD later.
            mSearchHandler.removeMessages(0);
            // what 0 pairs with removeMessages(0). obj carries the edit's currentTimeMillis, which
            // handleMessage unboxes as now.
            mSearchHandler.sendMessageDelayed(mSearchHandler.obtainMessage(0, System
                    .currentTimeMillis()), SearchHandler.DELAY_PERIOD);
        }
    }
}
