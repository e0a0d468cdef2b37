/*
 * Registration form. The register button reads six trimmed fields, checks them, and posts a signed
 * parameter map through the inner UserRegist task. A non-null User from the task is returned to
 * the caller with RESULT_OK as "username" and "password" extras. A null result shows the task's
 * error info, and the form stays open.
 */
package com.mirebex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mirebex.bean.IDCard;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.network.RegisterServiceImpl;

import java.util.HashMap;

public class UserRegesterActivity extends BaseActivity {
	private EditText et_username, et_pwd, et_pwd2, et_paperno, et_mobile, et_email;
	private Button bt_reg, btClose;
	private String userName, pwd, pwd2, paperno, mobile, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_register);
	}

	@Override
	protected void setListener() {

		bt_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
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
	 * If any field is empty, the method returns without a toast. Otherwise the checks run in
	 * order: password match, ID number via IDCard.validate, phone via checkphone, then email via
	 * isEmail. The first failure shows its toast and stops. For example, mismatched passwords
	 * together with a bad email show only the mismatch message.
	 */
	protected void register() {
		 userName = et_username.getText().toString().trim();
		 pwd = et_pwd.getText().toString().trim();
		 pwd2 = et_pwd2.getText().toString().trim();
		 paperno = et_paperno.getText().toString().trim();
		 mobile = et_mobile.getText().toString().trim();
		 email = et_email.getText().toString().trim();
		if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(pwd) && !StringUtils.isEmpty(pwd2)
				&& !StringUtils.isEmpty(paperno) && !StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(email)) {
			if (!pwd.equals(pwd2)) {
				showToast("两次输入新密码不匹配，请重新输入");
			} else if (!new IDCard(paperno).validate()) {
				showToast("身份证号不正确，请正确填写");
			} else if (!StringUtils.checkphone(mobile)) {
				showToast("手机号不正确，请正确填写");
			} else if (!StringUtils.isEmail(email)) {
				showToast("邮箱格式不正确，请正确填写");
			} else {
				showLoading();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("AgentNo", "99999");
				params.put("usrName", userName);
				params.put("usrPass", pwd);
				params.put("email", email);
				params.put("paperno", paperno);
				params.put("tel", mobile);
				// The sign concatenates the values in a different order from the puts above:
				// userName, pwd, email, paperno, then mobile, between the agent number and the
				// key. Keep this order if fields change.
				params.put("sign", StringUtils.MD5("99999" + userName + pwd + email + paperno + mobile + "YOUR_SIGN_KEY"));
				new UserRegist(this).execute(params);
			}
		}

	}

	@Override
	protected void GetDataFromIntent() {
	}

	@Override
	protected void GetView() {
		et_username = (EditText) findViewById(R.id.userreg_username_et);
		et_pwd = (EditText) findViewById(R.id.userreg_password_et);
		et_pwd2 = (EditText) findViewById(R.id.userreg_password2_et);
		et_paperno = (EditText) findViewById(R.id.userreg_paperno_et);
		et_mobile = (EditText) findViewById(R.id.userreg_mobile_et);
		et_email = (EditText) findViewById(R.id.userreg_email_et);
		bt_reg = (Button) findViewById(R.id.userreg_reg_bt);
		btClose = (Button) findViewById(R.id.register_close_button);
	}

	@Override
	protected void InitUI() {
	}

	@Override
	protected void refresh() {
	}

	class UserRegist extends RegisterServiceImpl {

		public UserRegist(Context context) {
			super(context);
		}

		/**
		 * The extras come from the returned User, not from the form fields. The caller therefore
		 * gets whatever the task put into that object.
		 */
		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("username", result.getUserName());
				intent.putExtra("password", result.getPassWord());
				UserRegesterActivity.this.setResult(RESULT_OK,intent);
				UserRegesterActivity.this.finish();
			} else {
				showToast("注册失败，" + this.getErrorInfo());
			}
			// The loading dialog is dismissed after either branch.
			DismissLoading();
		}
	}
}
