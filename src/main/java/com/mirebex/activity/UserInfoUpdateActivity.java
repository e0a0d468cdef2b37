/*
 * Edits the user's proname, ID number, email and mobile and submits them to the server. InitUI
 * pre-fills the inputs from the logged-in user. submitUpdate validates the input, builds signed
 * parameters and starts updateInfo. On success the callback copies the submitted values into user,
 * passes it to setUser and finishes with RESULT_OK, so the caller can repaint.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mirebex.bean.IDCard;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.UserinfoUpdateServiceImpl;

import java.util.HashMap;

public class UserInfoUpdateActivity extends BaseActivity {
	private TextView title_hint;
	private EditText et_proname, et_paperno, et_email, et_mobile;
	private Button btback, bt_update;

	private User user;
	private String mid;
	/**
	 * Values from the last submit. They are kept as fields because updateInfo's callback writes
	 * them into user after the request completes.
	 */
	private String eMail, mobile, paperNo, proName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.user_infoupdate);
	}

	@Override
	protected void setListener() {
		bt_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitUpdate();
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
	 * If any input or the stored member id is empty, the method returns silently with no message.
	 * Otherwise the checks run in the order mobile, email, ID number. The first failure shows a
	 * toast and stops, so only one error appears at a time.
	 */
	protected void submitUpdate() {
		eMail = et_email.getText().toString().trim();
		proName = et_proname.getText().toString().trim();
		paperNo = et_paperno.getText().toString().trim();
		mobile = et_mobile.getText().toString().trim();
		mid = StringUtils.getStringFromSharedPre(this, User.USER_CONFIG, User.USER_USERID);
		if (StringUtils.isEmpty(eMail) || StringUtils.isEmpty(mobile)
				|| StringUtils.isEmpty(paperNo) || StringUtils.isEmpty(proName)
				|| StringUtils.isEmpty(mid)) {
			return;
		}
		if (!StringUtils.checkphone(mobile)) {
			showToast("手机号不正确，请正确填写");
			return;
		}
		if (!StringUtils.isEmail(eMail)) {
			showToast("邮箱格式不正确，请正确填写");
			return;
		}
		if (!new IDCard(paperNo).validate()) {
			showToast("身份证号不正确，请正确填写");
			return;
		}

		showLoading("更新中...");
		HashMap<String, String> params = new HashMap<String, String>();
		// signature: MD5 over the signed fields followed by the shared key
		StringBuffer sign = new StringBuffer();
		params.put("AgentNo", "99999");
		sign.append("99999");
		params.put("mid", mid);
		sign.append(mid);
		params.put("proname", proName);
		params.put("paperno", paperNo);
		sign.append(paperNo);
		params.put("email", eMail);
		sign.append(eMail);
		params.put("mobile", mobile);
		sign.append(mobile);
		params.put("sign", StringUtils.MD5(sign + "YOUR_SIGN_KEY"));
		new updateInfo(this, NetworkManager.URL_UPDATEMEMBERINFO).execute(params);
	}

	class updateInfo extends UserinfoUpdateServiceImpl {
		public updateInfo(Context context, String urlpath) {
			super(context, urlpath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The in-memory user changes only after the server confirms the update. setResult
			// comes before finish so the caller receives RESULT_OK.
			if (result) {
				user.setPaperno(paperNo);
				user.seteMail(eMail);
				user.setProname(proName);
				user.setMobile(mobile);
				setUser(user);
				setResult(RESULT_OK);
				finish();
			} else {
				showToast("更新失败：" + getErrorInfo());
			}
			// Runs in both branches and pairs with showLoading in submitUpdate. On success it runs
			// after finish has been requested.
			DismissLoading();
		}
	}

	@Override
	protected void GetDataFromIntent() {
		user = getLoginUser();
	}

	@Override
	protected void GetView() {
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
		btback = (Button) findViewById(R.id.bt_title_back);
		et_proname = (EditText) findViewById(R.id.userinfoupdate_proname_et);
		et_paperno = (EditText) findViewById(R.id.userinfoupdate_paperno_et);
		et_email = (EditText) findViewById(R.id.userinfoupdate_email_et);
		et_mobile = (EditText) findViewById(R.id.userinfoupdate_mobile_et);
		bt_update = (Button) findViewById(R.id.userinfoupdate_update_bt);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(getString(R.string.grxxxg));
		et_proname.setText(user.getProname());
		et_paperno.setText(user.getPaperno());
		et_email.setText(user.geteMail());
		et_mobile.setText(user.getMobile());
	}

	@Override
	protected void refresh() {

	}
}
