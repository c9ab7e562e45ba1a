/*
 * Sets the setup layout before super.onCreate, then hands a company-selection fragment and a
 * user-selection fragment, in that order, to addFragments for the setup container.
 */
package com.ellaria.estate.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ellaria.base.SwiftFragmentActivity;
import com.ellaria.gzl.R;

import java.util.ArrayList;

public class LoginSetupActivity extends SwiftFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_login_setup);
		super.onCreate(savedInstanceState);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new CompanySelectFragment());
		fragments.add(new UserSelectFragment());
		this.addFragments(R.id.fl_loginsetup_container, fragments);
	}
}
