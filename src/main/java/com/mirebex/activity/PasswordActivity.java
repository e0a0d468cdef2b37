/*
 * Collects a pickup password and a mobile number and returns them to the calling activity.
 * GetDataFromIntent loads the last user so that InitUI can prefill the mobile field. Confirm
 * returns "password" and "mobile" extras with RESULT_OK, and cancel finishes without setting a
 * result.
 */
package com.mirebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;

/**
 * 输入取票密码和手机号的界面
 * 
 * 
 */
public class PasswordActivity extends BaseActivity {

	private EditText et_pass, et_mobile;
	private Button bt_confirm, bt_cancel;
	private User user;
	private String password, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_password);
	}


	protected void setListener() {
		// 取消
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}
		});
		// 确认
		bt_confirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				checkInfo();

			}
		});
	}

	/**
	 * Checks run in order: the password must be exactly 6 characters, and only then must the
	 * mobile be 11 characters and pass StringUtils.checkphone. For example, "12345" shows the
	 * password toast, and the mobile is not checked at all.
	 */
	protected void checkInfo() {
		password = et_pass.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		if (StringUtils.isEmpty(password) || password.length() != 6) {
			showToast("请输入6位纯数字取票密码");
		} else if (StringUtils.isEmpty(mobile) || mobile.length() != 11 || !StringUtils.checkphone(mobile)) {
			showToast("请输入11位有效手机号");
		} else {
			confirm();
		}
	}

	private void confirm() {
		Intent intent = new Intent();
		intent.putExtra("password", password);
		intent.putExtra("mobile", mobile);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void GetDataFromIntent() {
		user = getLastUser();
	}

	@Override
	protected void GetView() {
		et_pass = (EditText) findViewById(R.id.dialogpass_password_et);
		bt_confirm = (Button) findViewById(R.id.dialogpass_confirm_bt);
		et_mobile = (EditText) findViewById(R.id.dialogpass_mobile_et);
		bt_cancel = (Button) findViewById(R.id.dialogpass_cancel_bt);
	}

	@Override
	protected void InitUI() {
		// Prefills only when a last user exists and has a mobile; otherwise the field keeps its
		// layout default.
		if (user != null && !StringUtils.isEmpty(user.getMobile())) {
			et_mobile.setText(user.getMobile());
		}

	}


	@Override
	protected void refresh() {
		
	}
}
