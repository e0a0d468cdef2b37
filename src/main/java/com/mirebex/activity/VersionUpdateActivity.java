/*
 * Shows the installed and newest app versions, and downloads and installs an update. The newest
 * version comes from the "appVersion" extra. If that extra is absent, checkVersion fetches it and
 * stamps it with an update code from StringUtils.checkVersion. updateUI then fills the labels,
 * keeps the download URL, and shows the update button for a nonzero code. DownloadTask writes
 * tkt.apk under NetworkManager.BASE_SDCARD and drives the progress bar. On success the activity
 * closes and the package installer opens. A back press when the code is 3 forces a choice between
 * updating and leaving the app.
 */
package com.mirebex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirebex.bean.AppVersion;
import com.mirebex.common.StringUtils;
import com.mirebex.network.AsyncDownLoad;
import com.mirebex.network.NetworkManager;
import com.mirebex.network.VersionServiceImpl;

import java.io.File;

public class VersionUpdateActivity extends BaseActivity {

	/**
	 * updateUI sets urlPath and downApp sets fileDir. The download, the cancel dialog and
	 * installAPP read these values later.
	 */
	private String cVersionName, urlPath, fileDir;

	private LinearLayout ll_download;

	private ProgressBar pb_download;

	private String dir;

	private TextView tv_cVerName, tv_nVerName, tv_nVerDesc, tv_download,
			title_hint;

	private Button btback, bt_update, bt_cancel;

	private AppVersion appVersion;

	/**
	 * Set by each downApp call. cancelDownLoad cancels whichever task was started last.
	 */
	protected AsyncTask<String, Integer, Boolean> downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.update);
	}

	@Override
	protected void setListener() {
		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionUpdateActivity.this.finish();

			}
		});

		bt_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_download.setVisibility(View.VISIBLE);
				downApp();
			}

		});

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelDownLoad();
			}

		});
	}

	/**
	 * If BASE_SDCARD is null, the download panel is hidden again and a toast suggests the website.
	 * Otherwise any missing directories are created first, so the task can write tkt.apk into
	 * them.
	 */
	protected void downApp() {

		dir = NetworkManager.BASE_SDCARD;
		if (dir != null) {

			File dirFile = new File(dir);

			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			fileDir = dir + "/tkt.apk";
			downloadTask = new DownloadTask();
			// The task is given the source URL first and the destination path second.
			downloadTask.execute(urlPath, fileDir);
		} else {
			ll_download.setVisibility(View.GONE);
			showToast("存储卡不存在或者空间不足，请到官网下载最近版本后安装");
		}

	}

	@Override
	protected void GetDataFromIntent() {
		appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
	}

	@Override
	protected void GetView() {
		tv_cVerName = (TextView) findViewById(R.id.update_versionname_tv);
		tv_nVerName = (TextView) findViewById(R.id.update_nversionname_tv);
		tv_nVerDesc = (TextView) findViewById(R.id.update_nversiondesc_tv);
		ll_download = (LinearLayout) findViewById(R.id.update_download_ll);
		pb_download = (ProgressBar) findViewById(R.id.update_download_pb);
		tv_download = (TextView) findViewById(R.id.update_download_tv);
		btback = (Button) findViewById(R.id.bt_title_back);
		bt_update = (Button) findViewById(R.id.update_update_bt);
		bt_cancel = (Button) findViewById(R.id.update_updatecancel_bt);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);

	}

	@Override
	protected void InitUI() {
		title_hint.setText(this.getString(R.string.bbsj));
		cVersionName = StringUtils.getAppVersion(this);
		tv_cVerName.setText(cVersionName);
		// A passed-in version skips the network check. updateUI then uses whatever update code
		// that object already carries.
		if (appVersion == null) {
			getNVersion();
		} else {
			updateUI();
		}
	}

	private void getNVersion() {
		showLoading("检查版本...");
		new checkVersion(this).execute();
	}

	@Override
	protected void refresh() {

	}

	/**
	 * Only the back key is handled. Every key returns false. A dismissed confirmation dialog
	 * leaves the activity open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// an update code of 3 means this version may no longer be used
			if (appVersion != null && appVersion.getVersionUpdateCode() == 3) {
				new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert) // 图标
						.setTitle("确认退出？") // 标题
						.setMessage("此版本将不能使用，请更新后使用.确定下载更新，取消取出程序") // 内容
						.setPositiveButton(R.string.gx, new DialogInterface.OnClickListener() { // 确定按钮事件
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ll_download.setVisibility(View.VISIBLE);
								downApp();
							}
						}).setNegativeButton(R.string.cancle, new AlertDialog.OnClickListener() { // 取消按钮事件

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The home screen is brought to the front before System.exit(0)
								// ends the process.
								Intent startMain = new Intent(Intent.ACTION_MAIN);
								startMain.addCategory(Intent.CATEGORY_HOME);
								startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(startMain);
								System.exit(0);
							}
						}).create().show();
			} else {
				finish();
			}
		}
		return false;
	}

	class checkVersion extends VersionServiceImpl {

		public checkVersion(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(AppVersion result) {
			super.onPostExecute(result);
			if (result != null) {
				// The fetched version name is compared with the installed one. The result is
				// stored on the object that becomes appVersion, so onKeyDown and updateUI both
				// read this code.
				int versionCode = StringUtils.checkVersion(VersionUpdateActivity.this, result.getVersionName());
				appVersion = result;
				appVersion.setVersionUpdateCode(versionCode);
				updateUI();
			} else {
				// On a null result, only the error toast is shown. The new-version labels stay
				// empty and the update button stays hidden.
				showToast(this.getErrorInfo());
			}
			DismissLoading();

		}
	}

	/**
	 * A null appVersion closes the activity. An update code of 0 leaves the update button hidden,
	 * so no download can start from it.
	 */
	private void updateUI() {
		if (appVersion != null) {
			tv_nVerName.setText(appVersion.getVersionName());
			tv_nVerDesc.setText(StringUtils.stringReplace(appVersion.getVersionDesc()));
			urlPath = appVersion.getAppPathUrl();
			if (appVersion.getVersionUpdateCode() != 0) {
				bt_update.setVisibility(View.VISIBLE);

			}
		} else {
			finish();
		}
	}

	public void installAPP(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * After confirmation, the panel is hidden, the task is cancelled with interruption, and the
	 * file at fileDir is deleted.
	 */
	private void cancelDownLoad() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("取消下载")
				.setMessage("按确定取消下载？")
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ll_download.setVisibility(View.GONE);
						downloadTask.cancel(true);
						File file = new File(fileDir);
						file.delete();

					}
				}).setNegativeButton(R.string.cancle, null).create().show();
	}

	/**
	 * Progress and completion handler for the APK download. It writes into the bar and label of
	 * the enclosing activity.
	 */
	private class DownloadTask extends AsyncDownLoad {
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0];
			// The inherited size is both the bar maximum and the divisor for the percentage.
			pb_download.setMax(size);
			pb_download.setProgress(progress);
			// Multiplying before dividing keeps precision in integer math. For example, 512 of
			// 2048 gives 51200/2048 = 25, while 512/2048*100 would give 0.
			int percentage = progress * 100 / size;
			tv_download.setText("已完成" + percentage + "%");
			if (isCancelled()) {
				ll_download.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// A cancelled download neither installs nor shows the failure toast.
			if (!this.isCancelled()) {

				if (result) {
					// The activity is finished first, and then the installer is started with the
					// saved file path.
					VersionUpdateActivity.this.finish();
					installAPP(fileDir);
					ll_download.setVisibility(View.GONE);

				} else {
					showToast("下载失败: " + this.errorMessage);
				}
			}

		}
	}

}
