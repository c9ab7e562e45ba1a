/*
 * Runs the login screen. On start it restores remembered credentials, checks for an app update and
 * asks for missing permissions. On login it either goes straight to the main screen when offline,
 * or calls the web login and then fetches today's tasks. Progress and the end of that fetch arrive
 * as messages on downloadHandler. The shared progress dialog is created in onLoginClick and
 * dismissed by whichever path ends the attempt. A settings button lets the user edit the server
 * address.
 */
package com.ellaria.estate.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaria.base.ActivityBase;
import com.ellaria.base.ApplicationBase;
import com.ellaria.base.ApplicationListener;
import com.ellaria.base.WebApiBase;
import com.ellaria.bean.LoginUser;
import com.ellaria.estate.base.AppBase;
import com.ellaria.estate.base.AppConfig;
import com.ellaria.gzl.R;
import com.ellaria.utils.EncryptUtils;
import com.ellaria.utils.UpdateManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends ActivityBase {

	@ViewInject(R.id.edt_login_user)
	private EditText edtUser;

	@ViewInject(com.ellaria.R.id.edt_lgoin_password)
	private EditText edtPassword;

	@ViewInject(R.id.cb_resetdb)
	private CheckBox cbResetdb;
	
	@ViewInject(R.id.cb_login_remember)
	private CheckBox cbRemember;

	@ViewInject(R.id.btn_login_login)
	private Button btnLogin;

	/**
	 * Progress dialog for the current attempt, assigned in onLoginClick before login or the
	 * offline shortcut starts, so downloadHandler and onLogin can dismiss it.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Message 0 opens MainActivity and closes this screen. Integer.MAX_VALUE puts msg.obj into the
	 * dialog as a progress note. Any other message shows msg.obj as a long toast and keeps the
	 * user here.
	 */
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:// 下载任务结束
					Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();
					if (dialog.isShowing())
						dialog.dismiss();
					break;
				case Integer.MAX_VALUE:// 下载消息
					dialog.setMessage(msg.obj.toString());
					break;
				default:
					Toast.makeText(LoginActivity.this, msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
			}

		}
	};

	@ViewInject(R.id.tv_appname)
	private TextView tvAppName;

	@ViewInject(R.id.img_setup)
	private ImageButton ibSetupButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binds the @ViewInject fields and @Event handlers; every later use of the view fields
		// depends on this running first.
		x.view().inject(this);

		UpdateManager manager = new UpdateManager(this,
				AppConfig.VERSION_URL);
		manager.Update();

		tvAppName.setText(com.ellaria.R.string.app_name);

		restoreInputValue();
		checkCameraPermission();
	}

	@Event(R.id.img_setup)
	private void onSetupClick(View v) {
		showInputDialog();
	}

	/**
	 * Prefills the current server address. Save stores the text only if isValidUrl accepts it;
	 * otherwise the old address stays and a toast asks for a correct one.
	 */
	public void showInputDialog() {
		final EditText input = new EditText(LoginActivity.this);
		input.setText(AppConfig.getRemoteHost());
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle("服务器地址");
		builder.setView(input);
		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String inputValue = input.getText().toString();
				if (isValidUrl(inputValue)) {
					AppConfig.setRemoteHost(inputValue);
					Toast.makeText(getApplicationContext(), "保存成功: " + inputValue, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "请输入正确的地址", Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();

		// 添加文本变化监听器
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputText = s.toString();
				if (!isValidUrl(inputText)) {
					input.setError("请输入正确的地址");
				}
			}
		});
	}

	private boolean isValidUrl(String url) {
		String urlPattern = "^https?://[^:]+(:\\d{1,5})?$";
		return url.matches(urlPattern) && Patterns.WEB_URL.matcher(url).matches();
	}


	@Event(R.id.btn_login_login)
	private void onLoginClick(View v) {
		String user = edtUser.getText().toString();
		String pwd = edtPassword.getText().toString();
		if (pwd.isEmpty() || user.isEmpty()) {
			Toast.makeText(this, com.ellaria.R.string.msg_empty_logininfo, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The box is cleared after the reset so the next login does not wipe data again.
		if (cbResetdb.isChecked()) {
			resetDb();
			cbResetdb.setChecked(false);
		}

		// Offline, the web login is skipped and the inputs are not saved: message 0 goes straight
		// to downloadHandler, which opens MainActivity.
		if (!ApplicationBase.checkNetworkAvailable()) {
			dialog = ProgressDialog.show(this, null, "断线登录，请稍候...",
					true, false);
			downloadHandler.obtainMessage(0).sendToTarget();
			
			return;
		}

		dialog = ProgressDialog.show(this, null, "拼命登录中，请稍候...", true,
				false);
		AppBase.WebClient.login(user, pwd,
				new ApplicationListener.OnPostExecutedListener() {
					@Override
					public void postExecuted(int tag, Object result) {
						onLogin(tag, result);
					}
				});
	}

	/**
	 * On success the inputs are saved and the working company is chosen from the user's projects.
	 * With more than one project, the choice goes to CompanyChooseActivity. With exactly one, say
	 * [A], A's id and name are used. With none, the user's own company is used. The last two cases
	 * then request today's tasks, and downloadHandler opens MainActivity when that ends.
	 */
	private void onLogin(int tag, Object result) {
		if (tag == WebApiBase.API_SUCCESS_CODE) {
			saveInputValue();
			int selectCompanyId;
			if(LoginUser.getInstance().getProjects().size()>1) {
				Intent intent = new Intent(this, CompanyChooseActivity.class);
				startActivity(intent);
				if (dialog.isShowing())
					dialog.dismiss();
				finish();
			}else {
				selectCompanyId = LoginUser.getInstance().getCompanyId();
				if(LoginUser.getInstance().getProjects().size() == 1) {
					selectCompanyId = LoginUser.getInstance().getProjects().get(0).getId();
					AppConfig.setSelectCompanyName(LoginUser.getInstance().getProjects().get(0).getName());
				}else {
					AppConfig.setSelectCompanyName(LoginUser.getInstance().getCompanyName());
				}
				
				AppConfig.setSelectCompanyId(selectCompanyId);
				//登录成功后获得当前用户当天工单
				AppBase.WebClient.getTodayTask(selectCompanyId,downloadHandler);
			}
		} else {
			// Needs a non-null result to show; the form stays open for another try.
			Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
			if (dialog.isShowing())
				dialog.dismiss();
		}

	}

	/**
	 * The server address is read before the reset and written back after it, so the address in use
	 * beforehand is still set afterwards.
	 */
	public void resetDb() {
		ApplicationBase.reCreateDatabase(this);
		String remoteHostString = AppConfig.getRemoteHost();
		ApplicationBase.resetEnvironment();
		ApplicationBase.XBitmap.clearCacheFiles();
		AppConfig.setRemoteHost(remoteHostString);
	}

	/**
	 * Restores only if remember was checked at the last save. The password is decrypted with the
	 * stored user name as key, so it is skipped when no user name is stored.
	 */
	private void restoreInputValue() {
		Boolean remember = ApplicationBase.LocalData.getBoolean("input.remember", false);
		if (remember) {
			cbRemember.setChecked(true);
			String user = ApplicationBase.LocalData.getString("input.user",	"");
			edtUser.setText(user);
			if (!user.isEmpty()) {
				String encryptPwd = ApplicationBase.LocalData.getString("input.password", "");
				String pwd = EncryptUtils.decryptDES(encryptPwd, user);
				edtPassword.setText(pwd);
			}
		}
	}

	/**
	 * Runs on every successful online login, even with remember unchecked; only the flag decides
	 * whether restoreInputValue refills the form. The password is DES-encrypted with the user name
	 * as key.
	 */
	private void saveInputValue() {
		Boolean remember = cbRemember.isChecked();
		SharedPreferences.Editor editor = ApplicationBase.LocalData.edit();
		String user = edtUser.getText().toString();
		editor.putString("input.user", user);
		String pwd = edtPassword.getText().toString();
		String encryptPwd = EncryptUtils.encryptDES(pwd, user);
		editor.putString("input.password", encryptPwd);
		editor.putBoolean("input.remember", remember);
		editor.commit();
	}

	/**
	 * On Android 6.0 and later, gathers each of the four permissions not yet granted and asks for
	 * them in one request with code 1. Nothing is requested when all are granted or on older
	 * versions.
	 */
	private void checkCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWritePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int hasReadPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			int hasCameraPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);
			int hasInstallPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.REQUEST_INSTALL_PACKAGES);
			List<String> permissions = new ArrayList<String>();
			if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			if (hasInstallPermission != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
			}
			if (!permissions.isEmpty()) {
				ActivityCompat.requestPermissions(this,
						permissions.toArray(new String[permissions.size()]), 1);
			}
		}
	}
}
