/*
 * Login screen. It reads a username and password and hands them to the inherited login method. On
 * loginSuccess it returns the user to the caller with RESULT_OK and closes. Registration is
 * started for a result, and the credentials a successful registration returns are logged in
 * directly. Find-password opens the reset screen and closes this one.
 */
package com.mirebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirebex.bean.Code;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;

public class UserLoginActivity extends BaseActivity {
	private EditText edUsername, edUserpass;
	private Button btLogin, btFindPass, btClose;
	private TextView btReg;

	private String username, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_login);
	}

	@Override
	protected void setListener() {
		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Login();
			}
		});

		btFindPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showUserPassResetActivity(UserLoginActivity.this);
				UserLoginActivity.this.finish();
			}
		});

		btReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showUserRegesterActivityForResult(UserLoginActivity.this);
			}
		});

		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Input is trimmed. If either value is empty, the method returns without any message.
	 */
	protected void Login() {
		username = edUsername.getText().toString().trim();
		password = edUserpass.getText().toString().trim();
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			return;
		}

		login(username, password);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration reply must carry "username" and "password" extras. They
		// replace the stored credentials and are logged in without the user typing them again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Code.INTENT_RESULT_REGISTER:
				username = data.getStringExtra("username");
				password = data.getStringExtra("password");
				login(username, password);
				break;
			}

		}
	}

	@Override
	public void loginSuccess(User user) {
		// Calls the inherited handler first, then puts the user in the result intent under the
		// "user" extra, sets RESULT_OK and finishes.
		super.loginSuccess(user);
		Intent intent = new Intent();
		intent.putExtra("user", user);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void GetDataFromIntent() {
	}

	@Override
	protected void GetView() {
		btFindPass = (Button) findViewById(R.id.dialoglogin_findpass_bt);
		btLogin = (Button) findViewById(R.id.dialoglogin_login_bt);
		btClose = (Button) findViewById(R.id.login_close_button);
		btReg = (TextView) findViewById(R.id.dialoglogin_regester_tv);
		edUsername = (EditText) findViewById(R.id.dialoglogin_username_et);
		edUserpass = (EditText) findViewById(R.id.dialoglogin_userpass_et);
	}

	@Override
	protected void InitUI() {
	}

	@Override
	protected void refresh() {

	}
}
