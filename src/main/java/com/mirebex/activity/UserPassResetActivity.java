/*
 * Resets a password using an SMS verification code. InitUI generates a four-character random hint,
 * shows it on screen and keeps it for the code request. getVerCode checks the mobile number, hides
 * its button and requests the code. resetPass checks the code and that the two new passwords
 * match, then submits them. Both requests send MD5-signed parameter maps through the same service
 * class to different URLs, and each callback dismisses the loading indicator.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirebex.common.StringUtils;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.UserinfoUpdateServiceImpl;

import java.util.HashMap;

public class UserPassResetActivity extends BaseActivity {
	private TextView title_hint, tv_verCodeHint;
	private EditText et_mobile, et_newPass, et_newPass2, et_verCode;
	private Button bt_reqVerCode, bt_resetPass;
	private Button btback;
	/**
	 * getVerCode and resetPass both overwrite mobile from the same input. verCodeHint is set in
	 * InitUI and reused for every code request.
	 */
	private String mobile, newPass, newPass2, verCodeHint, vercode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.user_passreset);
	}

	@Override
	protected void setListener() {
		bt_reqVerCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerCode();
			}
		});

		bt_resetPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPass();
			}
		});

		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void resetPass() {
		mobile = et_mobile.getText().toString().trim();
		vercode = et_verCode.getText().toString().trim();
		newPass = et_newPass.getText().toString().trim();
		newPass2 = et_newPass2.getText().toString().trim();
		// An empty code or password input returns silently. The new password must equal its
		// confirmation exactly after trimming.
		if (StringUtils.isEmpty(vercode) || StringUtils.isEmpty(newPass)
				|| StringUtils.isEmpty(newPass2)) {
			return;
		}
		if (!newPass.equals(newPass2)) {
			showToast("两次输入新密码不匹配，请重新输入");
			return;
		}

		showLoading("重置密码...");
		HashMap<String, String> params = new HashMap<String, String>();
		// signature: MD5 over the signed fields followed by the shared key
		StringBuffer sign = new StringBuffer();
		// The signed string is built in the order AgentNo, mobile, verificode, npwd, and the key
		// is appended last, so the hash depends on this order.
		params.put("AgentNo", "99999");
		sign.append("99999");
		params.put("mobile", mobile);
		sign.append(mobile);
		params.put("verificode", vercode);
		sign.append(vercode);
		params.put("npwd", newPass);
		sign.append(newPass);
		params.put("sign", StringUtils.MD5(sign + "YOUR_SIGN_KEY"));
		new resetPass(this, NetworkManager.URL_RESETPASS).execute(params);
	}

	protected void getVerCode() {
		mobile = et_mobile.getText().toString().trim();
		if (!StringUtils.checkphone(mobile)) {
			showToast("手机号码格式错误，请重新输入");
			return;
		}

		showLoading();
		// The button stays hidden while the request runs, which blocks repeat requests. getVercode
		// shows it again only on failure, so after a successful send it stays hidden for the life
		// of this screen.
		bt_reqVerCode.setVisibility(View.GONE);
		HashMap<String, String> params = new HashMap<String, String>();
		StringBuffer sign = new StringBuffer();
		params.put("AgentNo", "99999");
		sign.append("99999");
		params.put("mobile", mobile);
		sign.append(mobile);
		// The hint generated in InitUI is both sent and included in the signed string.
		params.put("codehint", verCodeHint);
		sign.append(verCodeHint);
		params.put("sign", StringUtils.MD5(sign + "YOUR_SIGN_KEY"));
		new getVercode(this, NetworkManager.URL_SENDVERIFICODE).execute(params);
	}

	class resetPass extends UserinfoUpdateServiceImpl {
		public resetPass(Context context, String urlpath) {
			super(context, urlpath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On success the screen just finishes. Nothing is returned to the caller and no login
			// is performed.
			if (result) {
				finish();
			} else {
				showToast(getErrorInfo());
			}
			DismissLoading();
		}
	}

	class getVercode extends UserinfoUpdateServiceImpl {
		public getVercode(Context context, String urlpath) {
			super(context, urlpath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				showToast(getErrorInfo());
				bt_reqVerCode.setVisibility(View.VISIBLE);
			} else {
				showToast("短信验证码发送成功，请注意查收，此验证码1小时内有效。");
			}
			DismissLoading();
		}
	}

	@Override
	protected void GetDataFromIntent() {
	}

	@Override
	protected void GetView() {
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
		btback = (Button) findViewById(R.id.bt_title_back);
		et_mobile = (EditText) findViewById(R.id.userpassrest_mobile_et);
		et_newPass = (EditText) findViewById(R.id.userpassrest_newpass_et);
		et_newPass2 = (EditText) findViewById(R.id.userpassrest_newpass2_et);
		et_verCode = (EditText) findViewById(R.id.userpassrest_vercode_et);
		bt_reqVerCode = (Button) findViewById(R.id.userpassrest_reqvercode_bt);
		tv_verCodeHint = (TextView) findViewById(R.id.userpassrest_vercodehint_tv);
		bt_resetPass = (Button) findViewById(R.id.userpassrest_resetpass_bt);
	}

	@Override
	protected void InitUI() {
		// The hint is generated on each InitUI run, so the value shown always matches the one the
		// next code request sends.
		verCodeHint = StringUtils.getRandomString(4);
		tv_verCodeHint.setText(verCodeHint);
		title_hint.setText(getString(R.string.csmm));
	}

	@Override
	protected void refresh() {

	}
}
