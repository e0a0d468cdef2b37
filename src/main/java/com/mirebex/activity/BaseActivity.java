/*
 * Shared base for the app's screens: SetView fixes the setup order of layout, view lookup, intent
 * data, UI and listeners, then registers the screen with ExitApplication. The class also provides
 * toasts that follow the voice setting, a loading dialog and fade transitions. The login flow runs
 * from login or loginSilence through a signed request in loginASYN, and loginSuccess stores the
 * returned User in the USER_CONFIG shared preferences. getLoginUser, getLastUser, setUser, logout
 * and islogin read or change that same stored state.
 */
package com.mirebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.mirebex.bean.Code;
import com.mirebex.bean.User;
import com.mirebex.common.StringUtils;
import com.mirebex.network.LoginServiceImpl;
import com.mirebex.widget.LoadingDialog;
import com.mirebex.widget.NewDataToast;

import java.util.HashMap;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds only the most recently shown dialog, and each showLoading call replaces this
	 * reference.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Subclasses call this from onCreate. If GetDataFromIntent calls finish(), isFinishing is
	 * true, so InitUI, the listeners and the registration are all skipped.
	 */
	protected void SetView(int layoutid) {
		setContentView(layoutid);
		GetView();
		GetDataFromIntent();
		if (isFinishing())
			return;
		InitUI();
		setListener();
		// Registration comes last, so only screens that completed setup are added.
		ExitApplication.getInstance().addActivity(this);
	}

	protected abstract void GetDataFromIntent();

	protected abstract void GetView();

	protected abstract void InitUI();

	protected void showToast(String text) {
		// The voice flag is read on every toast, so a change to the setting applies to the next
		// toast.
		boolean isvoice = StringUtils.getBooleanFromSharedPrefortrue(this,
				Code.SETTING_CONFIG, Code.SETTING_VOICE);
		NewDataToast.makeText(this, text, isvoice).show();
	}

	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);
		// Every activity started from a BaseActivity uses a fade in and fade out transition.
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {

	}

	protected abstract void setListener();

	protected abstract void refresh();

	protected void showLoading() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("加载中...");
		loadingDialog.show();
	}

	protected void showLoading(String text) {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText(text);
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog has been shown yet.
	 */
	protected void DismissLoading() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
	}

	/**
	 * Opens a loading dialog and runs a non-silent login, so a failure is shown as a toast.
	 */
	public void login(String username, String password) {
		showLoading("登录...");
		loginSilence(username, password, false);
	}

	/**
	 * With silence true, no dialog is opened here and a failure is not toasted. The outcome
	 * arrives later in loginASYN.onPostExecute.
	 */
	public void loginSilence(String username, String password, boolean silence) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("AgentNo", "99999");
		params.put("usrName", username);
		params.put("passWord", password);
		params.put("mobilemodel", Build.MODEL);
		params.put("mobileversion", "sdk-" + Build.VERSION.SDK + ",release-"
				+ Build.VERSION.RELEASE);
		// The sign is the lowercase MD5 of AgentNo, username, password and a fixed key joined in
		// that order. For example, user "a" with password "b" hashes "99999ab" followed by the
		// key.
		params.put(
				"sign",
				StringUtils.MD5(
						"99999" + username + password + "YOUR_SIGN_KEY")
						.toLowerCase());
		loginASYN asyn = new loginASYN(this, silence);
		asyn.execute(params);
	}

	class loginASYN extends LoginServiceImpl {
		boolean silence = false;

		public loginASYN(Context context, boolean silence) {
			super(context);
			this.silence = silence;
		}

		@Override
		protected void onPostExecute(User result) {
			super.onPostExecute(result);
			// A null User means the login failed; the message from getErrorInfo is passed on and
			// shown only when the login is not silent.
			if (result != null) {
				loginSuccess(result);
			} else {
				loginError(getErrorInfo(), silence);
			}
			// Runs for both outcomes. DismissLoading handles a null dialog, which is the case on a
			// silent login with no earlier showLoading.
			DismissLoading();
		}
	}

	/**
	 * Sets both the login and autologin flags and stores each profile field returned by the
	 * server, overwriting the previous account's values.
	 */
	public void loginSuccess(User user) {
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_ISLOGIN, true);
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_AUTOLOGIN, true);
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_PASSWORD,
				user.getPassWord());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_USERNAME,
				user.getUserName());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_USERID,
				user.getUserID());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_PRONAME,
				user.getProname());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_PAPERNO,
				user.getPaperno());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_MOBILE,
				user.getMobile());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_JF,
				user.getUserJF());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_EMAIL,
				user.geteMail());
	}

	public void loginError(String result, boolean isSilence) {
		if (!isSilence) {
			showToast(result);
		}
	}

	/**
	 * Returns null unless islogin is true; otherwise it rebuilds the User from the stored fields
	 * in the constructor's argument order.
	 */
	public User getLoginUser() {
		User user = null;
		if (islogin()) {
			String userID = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_USERID);
			String userName = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_USERNAME);
			String proname = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_PRONAME);
			String passWord = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_PASSWORD);
			String userJF = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_JF);
			String paperno = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_PAPERNO);
			String mobile = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_MOBILE);
			String eMail = StringUtils.getStringFromSharedPre(this,
					User.USER_CONFIG, User.USER_EMAIL);
			user = new User(userID, userName, proname, passWord, userJF,
					paperno, mobile, eMail);
		}
		return user;
	}

	/**
	 * Unlike getLoginUser, this ignores the login flag, so after logout it still returns the last
	 * stored account's fields.
	 */
	public User getLastUser() {
		String userID = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_USERID);
		String userName = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_USERNAME);
		String proname = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_PRONAME);
		String passWord = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_PASSWORD);
		String userJF = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_JF);
		String paperno = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_PAPERNO);
		String mobile = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_MOBILE);
		String eMail = StringUtils.getStringFromSharedPre(this,
				User.USER_CONFIG, User.USER_EMAIL);
		User user = new User(userID, userName, proname, passWord, userJF,
				paperno, mobile, eMail);
		return user;
	}

	/**
	 * Writes the same profile fields as loginSuccess but leaves the login and autologin flags
	 * unchanged.
	 */
	public void setUser(User user) {
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_PASSWORD,
				user.getPassWord());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_USERNAME,
				user.getUserName());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_USERID,
				user.getUserID());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_PRONAME,
				user.getProname());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_PAPERNO,
				user.getPaperno());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_MOBILE,
				user.getMobile());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_JF,
				user.getUserJF());
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_EMAIL,
				user.geteMail());
	}

	/**
	 * Clears only the login flag. The stored profile stays, so getLastUser still returns it while
	 * islogin becomes false.
	 */
	public void logout() {
		StringUtils.changeSharedPreStat(this, User.USER_CONFIG, User.USER_ISLOGIN, false);
	}

	/**
	 * Requires both the flag and a non-empty stored user ID, so a set flag with no stored ID still
	 * counts as logged out.
	 */
	public boolean islogin() {
		return StringUtils.getBooleanFromSharedPre(this, User.USER_CONFIG, User.USER_ISLOGIN)
				&& !StringUtils.isEmpty(StringUtils.getStringFromSharedPre(this,
						User.USER_CONFIG, User.USER_USERID));
	}
}
