/*
 * Lets the logged-in user change their password. GetDataFromIntent takes the user from
 * getLoginUser and keeps its id in mid, which later goes into the request. The update button calls
 * updatePass, which checks the three fields and posts a signed map through the inner updatePass
 * task. The entered passwords stay in fields so the task's callback can save the new password
 * after the request returns.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.UserinfoUpdateServiceImpl;

import java.util.HashMap;

public class UserPassUpdateActivity extends BaseActivity {

	private Button btback, bt_update;
	private TextView tv_username, title_hint;
	private EditText et_oldpass, et_newpass, et_newpass2;
	private User user;
	private String username , mid;
	private String oldPass,newPass,newPass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.user_passupdate);
	}

	@Override
	protected void setListener() {
		bt_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePass();

			}
		});

		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * If any of the three trimmed fields is empty, nothing happens and no toast is shown. A
	 * mismatch between the two new entries shows a toast and sends nothing. Otherwise the loading
	 * dialog is shown and the request is sent.
	 */
	protected void updatePass() {
		oldPass = et_oldpass.getText().toString().trim();
		newPass = et_newpass.getText().toString().trim();
		newPass2 = et_newpass2.getText().toString().trim();
		if (!StringUtils.isEmpty(oldPass) && !StringUtils.isEmpty(newPass) && !StringUtils.isEmpty(newPass2)) {
			if (!newPass.equals(newPass2)) {
				showToast("两次输入新密码不匹配，请重新输入");

			} else {
				showLoading("更新中...");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("AgentNo", "99999");
				params.put("mid", mid);
				params.put("pwd", oldPass);
				params.put("npwd", newPass);
				// The sign string repeats the sent values in a fixed order: agent number, mid, old
				// password, new password, then the key. Any change to the values put above needs
				// the same change here.
				params.put("sign", StringUtils.MD5("99999" + mid + oldPass + newPass + "YOUR_SIGN_KEY"));
				new updatePass(this, NetworkManager.URL_UPDATEPASS).execute(params);
			}
		}
	}

	@Override
	protected void GetDataFromIntent() {
		user = this.getLoginUser();
		mid = user.getUserID();
		username = user.getUserName();
	}

	@Override
	protected void GetView() {
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
		btback = (Button) findViewById(R.id.bt_title_back);
		tv_username = (TextView) findViewById(R.id.userpassupdate_username_tv);
		et_oldpass = (EditText) findViewById(R.id.userpassupdate_oldpass_et);
		et_newpass = (EditText) findViewById(R.id.userpassupdate_newpass_et);
		et_newpass2 = (EditText) findViewById(R.id.userpassupdate_newpass2_et);
		bt_update = (Button) findViewById(R.id.userpassupdate_update_bt);
	}

	@Override
	protected void InitUI() {
		tv_username.setText(username);
		title_hint.setText(this.getString(R.string.ggmm));

	}

	@Override
	protected void refresh() {
	}

	/**
	 * Callback for the update request. It reads newPass from the outer activity, so that field
	 * must still hold the value that was sent.
	 */
	class updatePass extends UserinfoUpdateServiceImpl {

		public updatePass(Context context, String urlpath) {
			super(context, urlpath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the new password is stored in the saved user, and the activity returns
			// RESULT_OK and closes. On failure it shows the task's error info.
			if (result) {
				user.setPassWord(newPass);
				setUser(user);
				UserPassUpdateActivity.this.setResult(RESULT_OK);
				UserPassUpdateActivity.this.finish();
			} else {
				showToast("更新失败" + getErrorInfo());
			}
			// Reached on both branches, so the loading dialog opened in updatePass is always
			// closed.
			DismissLoading();
		}
	}

}
