/*
 * Shows a notice text loaded from the network. InitUI sets the title and calls showNotice, which
 * shows the loading indicator and starts the getNotice task. Its onPostExecute passes a non-empty
 * reply through StringUtils.stringReplace into tv_content, or shows the task's error text, and
 * then hides the indicator.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.common.StringUtils;
import com.mirebex.network.NoticeServiceImpl;

/**
 * 公告详情
 * 
 * 
 */
public class NoticeActivity extends BaseActivity {

	private Button btback;
	private TextView tv_content, title_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置显示布局
		SetView(R.layout.notice);
	}

	@Override
	protected void setListener() {
		btback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}

		});
	}

	@Override
	protected void GetDataFromIntent() {

	}

	@Override
	protected void GetView() {

		tv_content = (TextView) findViewById(R.id.notice_content_tv);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(getString(R.string.gpxz));
		showNotice();
	}
	
	
	/**
	 * 显示公告
	 */
	private void showNotice() {
		showLoading();

		new getNotice(NoticeActivity.this).execute();

	}

	/**
	 * 更新页面内容
	 * 
	 * @param content
	 */
	private void updateUI(String content) {
		tv_content.setText(StringUtils.stringReplace(content));

	}

	/**
	 * Nothing reloads here; the notice is fetched once, from InitUI.
	 */
	@Override
	protected void refresh() {
		
	}

	class getNotice extends NoticeServiceImpl {

		public getNotice(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 网络加载成功
			if (!StringUtils.isEmpty(result)) {
				updateUI(result);
			} else {
				showToast(getErrorInfo());
			}
			DismissLoading();
		}
	}
}
