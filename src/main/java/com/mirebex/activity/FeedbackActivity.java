/*
 * Lets a logged-in user submit feedback text and shows that user's earlier feedback. The submit
 * and the list load each send a parameter map signed with the user's id, through
 * FeedbackServiceImpl and FeedbackListServiceImpl tasks whose completion callbacks run on the UI
 * thread. A successful submit clears the input and reloads the list. With no user logged in,
 * either action opens the login screen instead.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirebex.adapter.ListViewFeedbackAdapter;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;
import com.mirebex.network.FeedbackListServiceImpl;
import com.mirebex.network.FeedbackServiceImpl;

import java.util.HashMap;
import java.util.List;

/**
 * 用户反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private EditText et_content;
	private Button bt_feedback;
	private ListView lv_feedbacklist;
	private Button btback;
	private TextView title_hint;

	private ListViewFeedbackAdapter lvfeedbacksAdapter;
	
	/**
	 * Id of the logged-in user, reread before each request.
	 */
	private String mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.feedback);
	}

	@Override
	protected void setListener() {
		// 提交评论按钮
		bt_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Feedback();
			}
		});

		btback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void Feedback() {

		// The text is trimmed, so input made only of whitespace sends nothing.
		String content = et_content.getText().toString().trim();

		// Login is checked before content, so a logged-out user is sent to login even when the
		// text is empty.
		if (!islogin()) {
			UIhelper.showUserLogin(this);
		} else {
			mid = getLoginUser().getUserID();
			
			if (!StringUtils.isEmpty(content)) {

				// The loading dialog is dismissed by Feedback.onPostExecute whether the submit
				// succeeded or not.
				showLoading("提交反馈...");

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("AgentNo", "99999");
				params.put("mid", mid);
				params.put("suggest", content);
				// The signature is the MD5 of the agent number, the member id and a fixed key
				// string, in that order. The list request signs the same way.
				params.put("sign", StringUtils.MD5("99999" + mid + "YOUR_SIGN_KEY"));

				new Feedback(this).execute(params);// 异步获取数据

			}
		}
	}

	/**
	 * Replaces the adapter with the given rows, one map per feedback item.
	 */
	public void showFeedbackList(List<HashMap<String, String>> result) {
		lvfeedbacksAdapter = new ListViewFeedbackAdapter(this, result,
				R.layout.feedback_item);
		lv_feedbacklist.setAdapter(lvfeedbacksAdapter);
	}

	@Override
	protected void GetDataFromIntent() {

	}

	@Override
	protected void GetView() {
		et_content = (EditText) findViewById(R.id.feedback_content_et);
		bt_feedback = (Button) findViewById(R.id.feedback_submit_bt);
		lv_feedbacklist = (ListView) findViewById(R.id.feedback_list_lv);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		title_hint.setText(getString(R.string.yhfk));

		// The list loads here when the screen opens and again after each successful submit.
		showFeedbackList();
	}

	private void showFeedbackList() {
		if (!islogin()) {
			UIhelper.showUserLogin(this);
		} else {
			mid = getLoginUser().getUserID();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("AgentNo", "99999");
			params.put("mid", mid);
			params.put("sign", StringUtils.MD5("99999" + mid + "YOUR_SIGN_KEY"));

			new Feedbacklist(this).execute(params);// 异步获取数据
		}
	}

	@Override
	protected void refresh() {
		
	}

	// 后台异步提交反馈
	class Feedback extends FeedbackServiceImpl {
		public Feedback(Context context) {
			super(context);
		}

		/* Task完成之后被调用，该方法在调用doInBackground后，运行在UI线程当中。 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success, the input is cleared and the list reloaded from the server. On failure,
			// the service's error text is shown and the input kept.
			if (result) {
				showToast("评论成功");
				et_content.setText("");
				// 重新载入列表
				showFeedbackList();
			} else {
				showToast("评论失败：" + getErrorInfo());
			}

			DismissLoading();
		}
	}

	class Feedbacklist extends FeedbackListServiceImpl {

		public Feedbacklist(Context context) {
			super(context);
		}

		/* Task完成之后被调用，该方法在调用doInBackground后，运行在UI线程当中。 */
		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			super.onPostExecute(result);

			// A null or empty list leaves the previous adapter on screen.
			if (result != null && !result.isEmpty()) {
				showFeedbackList(result);
			}
		}
	}
}
