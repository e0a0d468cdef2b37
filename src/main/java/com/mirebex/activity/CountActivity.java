/*
 * Lets the user step an integer count up or down and hands it back to the caller.
 * GetDataFromIntent reads min, max and the starting cur from int extras, each defaulting to 0, and
 * InitUI shows cur through refresh. The decrease and increase listeners change cur by one and
 * redraw. Confirm returns cur as the "count" extra with RESULT_OK, while cancel finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.mirebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 份数选择界面：在min和max之间加减，确定后返回count
 */
public class CountActivity extends BaseActivity {

	private TextView tv_cur;
	private Button bt_decrease, bt_increase, bt_cancel, bt_confirm;
	private int min, max, cur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_count);
	}

	@Override
	protected void GetView() {
		tv_cur = (TextView) findViewById(R.id.dialogcount_cur);
		bt_decrease = (Button) findViewById(R.id.dialogcount_decrease);
		bt_increase = (Button) findViewById(R.id.dialogcount_increase);
		bt_cancel = (Button) findViewById(R.id.dialogcount_cancel_bt);
		bt_confirm = (Button) findViewById(R.id.dialogcount_confirm_bt);
	}

	@Override
	protected void GetDataFromIntent() {
		Intent intent = getIntent();
		min = intent.getIntExtra("min", 0);
		max = intent.getIntExtra("max", 0);
		cur = intent.getIntExtra("cur", 0);
	}

	@Override
	protected void InitUI() {
		refresh();
	}

	@Override
	protected void setListener() {
		bt_decrease.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps stop at the bounds: with min 1 and cur 1 a press does nothing, so this
				// button never takes cur below min.
				if (cur > min) {
					cur--;
					refresh();
				}
			}
		});
		bt_increase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (cur < max) {
					cur++;
					refresh();
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("count", cur);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void refresh() {
		tv_cur.setText(String.valueOf(cur));
	}
}
