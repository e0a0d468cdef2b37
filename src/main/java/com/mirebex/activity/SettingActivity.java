/*
 * Settings screen that opens the about, update check, guide and notice screens through UIhelper,
 * and keeps two on/off switches, automatic version check and voice, in the Code.SETTING_CONFIG
 * preferences. InitUI reads both flags and the app version, and draws each switch with the on or
 * off background. Each toggle flips its field, writes it to preferences and redraws its button, so
 * the field, the stored value and the picture stay in step. Exit asks for confirmation, then sends
 * the user to the home screen and ends the process.
 */
package com.mirebex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.bean.Code;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;

/**
 * 设置中心模块
 * 
 */
public class SettingActivity extends BaseActivity {

	private Button btback, bt_autocheck,bt_isvoice;
	private TextView tv_about, tv_checkver, tv_guide, tv_version, tv_notice,
			tv_power, title_hint;
	private String cVersion;
	/**
	 * In-memory copies of the two stored flags; each toggle writes its new value straight back to
	 * preferences.
	 */
	private boolean autocheck,isVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.setting_center);
	}

	protected void setListener() {
		// 关于我们
		tv_about.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				UIhelper.showAboutmeActivity(SettingActivity.this);
			}
		});
		// 检测更新
		tv_checkver.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				UIhelper.showVersionUpdateActivity(SettingActivity.this);
			}
		});
		// 使用指南
		tv_guide.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				UIhelper.showGuideActivity(SettingActivity.this);
			}
		});
		// 公告消息
		tv_notice.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				UIhelper.showNoticeActivity(SettingActivity.this);
			}
		});
		// 彻底退出
		tv_power.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				exit();
			}
		});
		// 自动检查
		bt_autocheck.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				changeAutoCheckStatus();
			}
		});
		// 声音播放
		bt_isvoice.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				changeVoiceStatus();
			}
		});
		// 返回
		btback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * 改变自动检查状态
	 */
	protected void changeAutoCheckStatus() {
		// The preference is written before the button changes, so the stored value is already
		// updated when the new picture appears.
		autocheck = !autocheck;
		StringUtils.changeSharedPreStat(SettingActivity.this, Code.SETTING_CONFIG,
				Code.SETTING_AUTOCHECKVER, autocheck);
		bt_autocheck.setBackgroundResource(autocheck ? R.drawable.button_on
				: R.drawable.button_off);
	}
	/**
	 * 改变声音播放
	 */
	protected void changeVoiceStatus() {
		// Works like changeAutoCheckStatus, but for the voice flag under Code.SETTING_VOICE.
		isVoice = !isVoice;
		StringUtils.changeSharedPreStat(SettingActivity.this, Code.SETTING_CONFIG,
				Code.SETTING_VOICE, isVoice);
		bt_isvoice.setBackgroundResource(isVoice ? R.drawable.button_on
				: R.drawable.button_off);
	}
	@Override
	protected void GetDataFromIntent() {
	}

	@Override
	protected void GetView() {
		tv_about = (TextView) findViewById(R.id.setting_about_tv);
		tv_checkver = (TextView) findViewById(R.id.setting_checkver_tv);
		tv_guide = (TextView) findViewById(R.id.setting_guide_tv);
		tv_notice = (TextView) findViewById(R.id.setting_notice_tv);
		tv_power = (TextView) findViewById(R.id.setting_power_tv);
		tv_version = (TextView) findViewById(R.id.setting_version_tv);
		bt_autocheck = (Button) findViewById(R.id.setting_autocheckver_bt);
		bt_isvoice = (Button) findViewById(R.id.setting_voice_bt);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(getString(R.string.sz));
		cVersion = StringUtils.getAppVersion(SettingActivity.this);
		tv_version.setText(cVersion);
		// Both flags come from the same preference file that the toggle methods write, so each
		// switch opens in its last saved state.
		autocheck = StringUtils.getBooleanFromSharedPrefortrue(
				SettingActivity.this, Code.SETTING_CONFIG, 
				Code.SETTING_AUTOCHECKVER);
		isVoice = StringUtils.getBooleanFromSharedPrefortrue(
				SettingActivity.this, Code.SETTING_CONFIG, 
				Code.SETTING_VOICE);
		bt_autocheck.setBackgroundResource(autocheck ? R.drawable.button_on
				: R.drawable.button_off);
		bt_isvoice.setBackgroundResource(isVoice ? R.drawable.button_on
				: R.drawable.button_off);
	}

	@Override
	protected void refresh() {
		
	}
	/**
	 * 退出应用
	 */
	private void exit() {
		// The cancel button has a null listener, so it only closes the dialog.
		new AlertDialog.Builder(SettingActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("确认退出？")
				.setMessage("确认退出吗？")
				.setPositiveButton(R.string.sure,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The home screen is started in a new task before System.exit(0) ends the
						// process, so the user lands on the launcher rather than on another screen
						// of this app.
						Intent startMain = new Intent(Intent.ACTION_MAIN);
						startMain.addCategory(Intent.CATEGORY_HOME);
						startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(startMain);
						System.exit(0);
						
					}
					
				}).setNegativeButton(R.string.cancle, null).create().show();

	}	

}
