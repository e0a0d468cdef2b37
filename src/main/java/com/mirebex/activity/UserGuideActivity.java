/*
 * Loads a guide text from the network when the screen opens and shows it in one text view.
 * showGuide starts a loading indicator and the getNotice task. The task's callback shows either
 * the text or an error toast, and it dismisses the loading indicator in both cases.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.common.StringUtils;
import com.mirebex.network.UserGuideServiceImpl;

public class UserGuideActivity extends BaseActivity {
	private TextView tv_content, title_hint;
	private Button btback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.userguide);
	}

	@Override
	protected void setListener() {
		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void GetDataFromIntent() {

	}

	@Override
	protected void GetView() {
		tv_content = (TextView) findViewById(R.id.userguide_content_tv);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(getString(R.string.yhzn));
		showGuide();
	}

	private void showGuide() {
		showLoading();
		new getNotice(UserGuideActivity.this).execute();
	}

	@Override
	protected void refresh() {

	}

	/**
	 * Callback of the guide request. A null or empty result is treated as a failure and reported
	 * with the task's error info.
	 */
	class getNotice extends UserGuideServiceImpl {
		public getNotice(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!StringUtils.isEmpty(result)) {
				updateUI(result);
			} else {
				showToast(getErrorInfo());
			}
			DismissLoading();
		}
	}

	private void updateUI(String result) {
		// The raw result goes through StringUtils.stringReplace before it is displayed.
		tv_content.setText(StringUtils.stringReplace(result));
	}
}
