/*
 * Shows the logged-in user's profile and links to related screens. The user is read into the user
 * field and painted by InitUI. The password toggle flips isShowPwd and repaints only the password
 * row through updatePwdShow. The edit-info and change-password screens are started for a result,
 * and a RESULT_OK reply reloads the user and repaints everything. Switching member logs out,
 * clears the auto-login flag and the stored token, opens the login screen and closes this one.
 */
package com.mirebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.bean.Code;
import com.mirebex.bean.OauthToken;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;

public class UserCenterActivity extends BaseActivity {
	private TextView title_hint;
	private TextView tv_username, tv_password, tv_jf, tv_proname, tv_paperno,
			tv_mobile, tv_email, tv_mytkt, tv_myline, tv_feedback,
			tv_updatepass;
	private Button bt_pwdshow, bt_updateinfo, bt_changeMem, btback;

	/**
	 * Whether the password row shows the real password. InitUI resets it to false on every
	 * repaint, so returning from an edit screen always hides the password again.
	 */
	private boolean isShowPwd = false;

	/**
	 * Source of every value InitUI and updatePwdShow display. It must be non-null before either
	 * runs, since both dereference it without a check.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.user_center);
	}

	@Override
	protected void setListener() {
		bt_pwdshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isShowPwd = !isShowPwd;
				updatePwdShow();
			}
		});

		bt_updateinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showUserInfoUpdateActivityForResult(UserCenterActivity.this);
			}
		});
		bt_changeMem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Besides ending the session, this sets the auto-login preference to false and the
				// stored token to null. Only then does it open the login screen, and it finishes
				// this screen so it is not left on the back stack.
				logout();
				StringUtils.changeSharedPreStat(UserCenterActivity.this, User.USER_CONFIG, User.USER_AUTOLOGIN, false);
				OauthToken.setOauthTokenSharedPreStat(UserCenterActivity.this,
						null);
				UIhelper.showUserLogin(UserCenterActivity.this);
				UserCenterActivity.this.finish();
			}
		});
		tv_myline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showFavListActivity(UserCenterActivity.this);
			}
		});
		tv_mytkt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showMyOrderListActivity(UserCenterActivity.this);
			}
		});
		tv_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showFeedbackActivity(UserCenterActivity.this);
			}
		});
		tv_updatepass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIhelper.showUserPassUpdateActivityForResult(UserCenterActivity.this);
			}
		});

		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply counts, so a cancelled edit leaves the shown data untouched. Both
		// request codes are handled the same way: the user is fetched again, because the edit
		// screen stored new values, and then the whole screen is repainted.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Code.INTENT_RESULT_USERINFOUPDATE:
				user = getLoginUser();
				InitUI();
				break;
			case Code.INTENT_RESULT_USERPASSUPDATE:
				user = getLoginUser();
				InitUI();
				break;
			}

		}
	}

	/**
	 * The button background mirrors isShowPwd, using button_on when it is true. The row shows
	 * either the stored password or a fixed six-asterisk mask, whatever the real password's
	 * length.
	 */
	protected void updatePwdShow() {
		bt_pwdshow
				.setBackgroundResource(isShowPwd == true ? R.drawable.button_on
						: R.drawable.button_off);
		if (isShowPwd) {
			tv_password.setText(user.getPassWord());
		} else {
			tv_password.setText("******");
		}
	}

	@Override
	protected void GetDataFromIntent() {
		user = getLoginUser();
	}

	@Override
	protected void GetView() {
		tv_username = (TextView) findViewById(R.id.usercenter_username_tv);
		tv_password = (TextView) findViewById(R.id.usercenter_password_tv);
		bt_pwdshow = (Button) findViewById(R.id.usercenter_passwordshow_bt);
		tv_jf = (TextView) findViewById(R.id.usercenter_jf_tv);
		tv_proname = (TextView) findViewById(R.id.usercenter_proname_tv);
		tv_paperno = (TextView) findViewById(R.id.usercenter_paperno_tv);
		tv_mobile = (TextView) findViewById(R.id.usercenter_mobile_tv);
		tv_email = (TextView) findViewById(R.id.usercenter_email_tv);
		bt_updateinfo = (Button) findViewById(R.id.usercenter_updateinfo_bt);
		tv_mytkt = (TextView) findViewById(R.id.usercenter_mytkt_tv);
		tv_myline = (TextView) findViewById(R.id.usercenter_myline_tv);
		tv_feedback = (TextView) findViewById(R.id.usercenter_feedback_tv);
		tv_updatepass = (TextView) findViewById(R.id.usercenter_updatepass_tv);
		bt_changeMem = (Button) findViewById(R.id.usercenter_changemem_bt);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		isShowPwd = false;
		tv_username.setText(user.getUserName());
		updatePwdShow();
		tv_jf.setText(user.getUserJF());
		tv_proname.setText(user.getProname());
		String paperNo = user.getPaperno();
		// mask the ID number, keeping only its first and last two characters
		if (!StringUtils.isEmpty(paperNo) && paperNo.length() > 5) {
			paperNo = paperNo.substring(0, 2) + "***"
					+ paperNo.substring(paperNo.length() - 2, paperNo.length());
		}
		tv_paperno.setText(paperNo);
		tv_mobile.setText(user.getMobile());
		tv_email.setText(user.geteMail());
		title_hint.setText(getString(R.string.yhzx));
	}

	@Override
	protected void refresh() {

	}
}
