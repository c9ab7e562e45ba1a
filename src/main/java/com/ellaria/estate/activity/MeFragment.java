/*
 * Builds the settings tab: it inflates the layout, fills in the app version and the logged-in
 * user's name, and wires five controls to actions. Closing asks for confirmation and then finishes
 * the hosting activity. The password and feedback rows open dialogs that send their input through
 * AppBase.WebClient and stay open until the server replies with the success code. Update checks go
 * to UpdateManager, and the about row starts AboutUsActivity. Every handler reaches the UI through
 * getContext() or getActivity(), so it expects the fragment to still be attached when it runs.
 */
package com.ellaria.estate.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaria.base.ApplicationListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;
import com.ellaria.utils.SysUtils;
import com.ellaria.utils.UpdateManager;

public class MeFragment extends Fragment {

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		initialDataView(view);
		return view;
	}

	/**
	 * Fills the static texts and binds every click listener once, when the view is created. Each
	 * row handler only forwards to a private method below.
	 */
	private void initialDataView(View view) {
		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
		// The version name is wrapped in full-width parentheses, for example "（Ver：1.2）".
		tvVersion.setText("（Ver：" + SysUtils.getVersionName(getContext()) + "）");

		TextView tvUser = (TextView) view.findViewById(R.id.tv_user_name);
		// Reads the name from the LoginUser singleton, so it shows whoever was logged in when the
		// view was built.
		tvUser.setText(LoginUser.getInstance().getName());

		Button btnClose = (Button) view.findViewById(R.id.btn_close_app);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setMessage("确认退出？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// finish() ends the whole hosting activity, not just this
								// fragment.
								getActivity().finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		
		LinearLayout btnChangePassword = (LinearLayout)view.findViewById(R.id.layout_changepwd);
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChangePasswordClick(v);
			}
		});
		
		LinearLayout btnAboutUs = (LinearLayout)view.findViewById(R.id.layout_aboutus);
		btnAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAboutUsClick(v);
			}
		});
		
		LinearLayout btnCheckUpdate = (LinearLayout)view.findViewById(R.id.layout_checkupdate);
		btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCheckUpdateClick(v);
			}
		});
		
		LinearLayout btnSuggest = (LinearLayout)view.findViewById(R.id.layout_suggest);
		btnSuggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSuggestClick(v);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void onChangePasswordClick(View v) {
		// Inflated with a null parent because the dialog supplies its own container. The layout
		// ids come from the com.ellaria.R resource class, not the app's R.
		final View layout = getActivity().getLayoutInflater().inflate(com.ellaria.R.layout.layout_changepassword, null, false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("密码修改");
		builder.setView(layout);
		// The positive listener is left null here and replaced after show(). The default button
		// handler dismisses the dialog on every click, which would close it even when validation
		// fails.
		builder.setPositiveButton("确认", null);
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// getButton only returns the button once the dialog has been shown, so this must follow
		// show(). Clicking the button now runs this listener without auto-dismissing the dialog.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String password = ((EditText) layout.findViewById(com.ellaria.R.id.edt_lgoin_password)).getText().toString();
				final String newPassword = ((EditText) layout.findViewById(com.ellaria.R.id.edt_new_password)).getText().toString();
				final String newPassword1 = ((EditText) layout.findViewById(com.ellaria.R.id.edt_new_password1)).getText().toString();
				// Only the new password and its confirmation are compared. For example, "abc" and
				// "abd" stop here with a toast and send no request.
				if (!newPassword1.equals(newPassword)) {
					Toast.makeText(getContext(), "确认密码不符！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The callback's result is shown as text whether the change succeeded or failed.
				// The dialog closes only when tag equals WebApiBase.API_SUCCESS_CODE, so the user
				// can correct the input and retry.
				AppBase.WebClient.changePassword(password, newPassword, new ApplicationListener.OnPostExecutedListener() {
					@Override
					public void postExecuted(int tag, Object result) {
						Toast.makeText(getContext(), result.toString(), Toast.LENGTH_SHORT).show();
						if (tag == WebApiBase.API_SUCCESS_CODE)//success and close the dialog page
							alertDialog.dismiss();
					}
				});
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void onSuggestClick(View v) {
		// Uses the same show-then-override pattern as the password dialog, so an invalid form
		// keeps the dialog open.
		final View layout = getActivity().getLayoutInflater().inflate(com.ellaria.R.layout.layout_suggest, null, false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("意见反馈");
		builder.setView(layout);
		builder.setPositiveButton("确认", null);
		builder.setNegativeButton("取消",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String title = ((EditText) layout.findViewById(com.ellaria.R.id.edt_suggest_title)).getText().toString();
				final String content = ((EditText) layout.findViewById(com.ellaria.R.id.edt_suggest_content)).getText().toString();
				// Only the title is required. An empty content is sent as is.
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(getContext(), "标题不能空白！", Toast.LENGTH_SHORT).show();
					return;
				}
				AppBase.WebClient.addSuggest(title, content, new ApplicationListener.OnPostExecutedListener() {
					@Override
					public void postExecuted(int tag, Object result) {
						Toast.makeText(getContext(), result.toString(), Toast.LENGTH_SHORT).show();
						if (tag == WebApiBase.API_SUCCESS_CODE)//success and close the dialog page
							alertDialog.dismiss();
					}
				});
			}
		});
	}
	
	private void onCheckUpdateClick(View v) {
		// Passes the configured version URL and true to UpdateManager, which performs the check
		// itself.
		new UpdateManager(getContext(), AppConfig.VERSION_URL).Update(true);
	}
	
	private void onAboutUsClick(View v) {
		Intent intent = new Intent(getContext(), AboutUsActivity.class);
		startActivity(intent);
	}

}
