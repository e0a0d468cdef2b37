/*
 * Displays a QR code built by IoUtils.Create2DCode from the intent extra "qrcodestr".
 * GetDataFromIntent builds the bitmap, InitUI sets it into the image view, and the button closes
 * the screen.
 */
package com.mirebex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mirebex.common.IoUtils;

/**
 * 显示二维码
 * 
 * 
 */
public class QrcodeActivity extends BaseActivity {

	private Button bt_img;
	private ImageView iv_img;
	private Bitmap qrcodebm;
	private String qRcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.dialog_img);
	}

	protected void setListener() {
		// 确定
		bt_img.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();

			}
		});
	}

	@Override
	protected void GetDataFromIntent() {
		qRcode = getIntent().getStringExtra("qrcodestr");
		// The bitmap is built once per launch and kept in qrcodebm until InitUI shows it.
		qrcodebm = IoUtils.Create2DCode(qRcode);
	}

	@Override
	protected void GetView() {
		iv_img = (ImageView) findViewById(R.id.dialogimg_iv);
		bt_img = (Button) findViewById(R.id.dialogimg_bt);
	}

	@Override
	protected void InitUI() {
		iv_img.setImageBitmap(qrcodebm);
	}

	@Override
	protected void refresh() {
		
	}
}
