/*
 * Shows one passenger's ticket within an order and lets the user send the ticket details as a
 * message or open a QR code screen. GetDataFromIntent reads the Order and Passenger, closes the
 * screen if either is missing, and builds a QR bitmap from the ticket code; InitUI and GoMMS read
 * those fields later. GoMMS first tries a picture message through the stock messaging component
 * with a jpg attachment. On failure it falls back to sendMMS, which sends plain text and, if no
 * app can take it, shows the text in a dialog for manual forwarding.
 */
package com.mirebex.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.bean.Order;
import com.mirebex.bean.Passenger;
import com.mirebex.common.IoUtils;
import com.mirebex.common.StringUtils;
import com.mirebex.common.UIhelper;

public class MyOrderInfoPsgActivity extends BaseActivity {

	private TextView tv_chargefee;

	private TextView tv_desname;

	private TextView tv_insurefee;

	private TextView tv_mobile;

	private TextView tv_name;

	private TextView tv_paperno;

	private TextView tv_price;

	private TextView tv_senddate;

	private TextView tv_staname;

	private TextView tv_tktpass;

	private TextView tv_totprice;

	private Passenger passenger;

	private Order order;

	private Button bt_sendmsg;

	private Button bt_qrcode;

	/**
	 * Non-null only when Create2DCode returned a bitmap; GoMMS checks it to decide whether to
	 * attach the image.
	 */
	private Bitmap qrcodebm;
	private Button btback;
	private TextView title_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetView(R.layout.myorderinfo_psginfo);
	}

	@Override
	protected void setListener() {
		this.bt_sendmsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderInfoPsgActivity.this.GoMMS(MyOrderInfoPsgActivity.this.passenger);
			}
		});
		this.bt_qrcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIhelper.showQrcodeActivity(MyOrderInfoPsgActivity.this,
						MyOrderInfoPsgActivity.this.passenger.getTktQrcode());
			}
		});
		this.btback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrderInfoPsgActivity.this.finish();
			}
		});
	}

	@Override
	protected void GetDataFromIntent() {
		Intent intent = getIntent();
		this.order = (Order) intent.getSerializableExtra("order");
		this.passenger = (Passenger) intent
				.getSerializableExtra("passenger");
		// Returns before creating the QR bitmap, so qrcodebm stays null when either extra is
		// missing.
		if (this.order == null || this.passenger == null) {
			finish();
			return;
		}
		this.qrcodebm = IoUtils.Create2DCode(this.passenger.getTktQrcode());
	}

	@Override
	protected void GetView() {
		this.tv_chargefee = (TextView) findViewById(R.id.myorderinfopsg_chargefee_tv);
		this.tv_desname = (TextView) findViewById(R.id.myorderinfopsg_desname_tv);
		this.tv_insurefee = (TextView) findViewById(R.id.myorderinfopsg_insurefee_tv);
		this.tv_price = (TextView) findViewById(R.id.myorderinfopsg_price_tv);
		this.tv_mobile = (TextView) findViewById(R.id.myorderinfopsg_psgmobile_tv);
		this.tv_name = (TextView) findViewById(R.id.myorderinfopsg_psgname_tv);
		this.tv_paperno = (TextView) findViewById(R.id.myorderinfopsg_psgpaperno_tv);
		this.bt_qrcode = (Button) findViewById(R.id.myorderinfopsg_qrcode_bt);
		this.tv_senddate = (TextView) findViewById(R.id.myorderinfopsg_senddate_tv);
		this.bt_sendmsg = (Button) findViewById(R.id.myorderinfopsg_sendmsg_bt);
		this.tv_staname = (TextView) findViewById(R.id.myorderinfopsg_staname_tv);
		this.tv_tktpass = (TextView) findViewById(R.id.myorderinfopsg_tktpass_tv);
		this.tv_totprice = (TextView) findViewById(R.id.myorderinfopsg_totprice_tv);
		this.btback = (Button) findViewById(R.id.bt_title_back);
		this.title_hint = (TextView) findViewById(R.id.tv_title_hint);
	}

	@Override
	protected void InitUI() {
		this.tv_chargefee.setText("￥" + this.passenger.getpChargefee());
		this.tv_desname.setText(this.order.getOrderToStaName());
		// Insurance is the unit fee times the count; for example, a fee of 2 and a count of 3 give
		// 6.
		this.tv_insurefee.setText("￥"
				+ (this.passenger.getpInsurefee() * this.passenger.getpInsurecount()));
		this.tv_mobile.setText(this.passenger.getpMobile());
		this.tv_name.setText(this.passenger.getpName());
		this.tv_paperno.setText(this.passenger.getpPaperno());
		this.tv_price.setText("￥" + this.passenger.getpPrice());
		this.tv_senddate.setText(this.order.getOrderSendDate() + " "
				+ this.order.getOrderSendTime());
		this.tv_staname.setText(this.order.getOrderFromStaName());
		this.tv_tktpass.setText(this.order.getOrderPass());
		this.tv_totprice.setText("￥" + this.passenger.getpTotalfee());
		// Hides the QR button only when the code is null; an empty code still leaves it visible.
		if (this.passenger.getTktQrcode() == null)
			this.bt_qrcode.setVisibility(View.GONE);
		this.title_hint.setText(getString(R.string.ckxq));
	}

	@Override
	protected void refresh() {

	}

	/**
	 * Builds a mmsto intent pinned to the stock messaging component, with address, subject and
	 * body extras carrying the ticket details.
	 */
	protected void GoMMS(Passenger passenger) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
				.parse("mmsto:" + passenger.getpMobile()));
		sendIntent.setClassName("com.android.mms",
				"com.android.mms.ui.ComposeMessageActivity");
		sendIntent.putExtra("address", passenger.getpMobile());
		String textBodyString = "订单号：" + passenger.getOrderID() + ",取票密码："
				+ passenger.getpTktpass() + ",取票身份证："
				+ passenger.getpPaperno() + ",取票人姓名："
				+ passenger.getpName() + ",取票人电话："
				+ passenger.getpMobile() + ",票价："
				+ passenger.getpPrice() + ",手续费:"
				+ passenger.getpChargefee() + ",保险费:"
				+ passenger.getpInsurefee() + ",保险张数:"
				+ passenger.getpInsurecount() + ",总价:"
				+ passenger.getpTotalfee() + ".";
		sendIntent.putExtra("subject", "车票信息");
		sendIntent.putExtra("sms_body", textBodyString);
		// The attachment path is the SD card base, then orderpic, then the MD5 of the QR code text
		// plus .jpg; it is derived here, not written.
		if (this.qrcodebm != null) {
			sendIntent
					.putExtra(
							Intent.EXTRA_STREAM,
							Uri
									.parse("file:///"
											+ IoUtils.BASE_SDCARD
											+ "/orderpic/"
											+ StringUtils.MD5(passenger
													.getTktQrcode()) + ".jpg"));
			// setDataAndType keeps the mmsto URI while setting the MIME type, because setType
			// alone would clear the data.
			sendIntent.setDataAndType(sendIntent.getData(), "image/jpeg");
			try {
				startActivity(sendIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				sendMMS(passenger);
			}
		} else {
			sendMMS(passenger);
		}
	}

	/**
	 * Sends the same text through an smsto intent with no named component, so any messaging app
	 * can handle it; if none exists, the full text is shown in a dialog so the user can forward it
	 * by hand.
	 */
	private void sendMMS(Passenger passenger) {
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
				.parse("smsto:" + passenger.getpMobile()));
		String textBodyString = "订单号：" + passenger.getOrderID() + ",取票密码："
				+ passenger.getpTktpass() + ",取票身份证："
				+ passenger.getpPaperno() + ",取票人姓名："
				+ passenger.getpName() + ",取票人电话："
				+ passenger.getpMobile() + ",票价："
				+ passenger.getpPrice() + ",手续费:"
				+ passenger.getpChargefee() + ",保险费:"
				+ passenger.getpInsurefee() + ",保险张数:"
				+ passenger.getpInsurecount() + ",总价:"
				+ passenger.getpTotalfee() + ".";
		sendIntent.putExtra("sms_body", textBodyString);
		sendIntent.putExtra("compose_mode", true);
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage("抱歉，无法打开程序，请到短信中手动转发，票据信息为：" + textBodyString);
			builder.setPositiveButton(R.string.sure, null);
			builder.show();
		}
	}

	/**
	 * Wraps the number in an smsto URI and passes it on to sendSMSFromUri.
	 */
	final void sendSMS(String phoneNumber, String body) {
		sendSMSFromUri("smsto:" + phoneNumber, body);
	}

	final void sendSMSFromUri(String uri, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
				.parse(uri));
		putExtra(intent, "sms_body", body);
		intent.putExtra("compose_mode", true);
		launchIntent(intent);
	}

	/**
	 * Skips null or empty values so the intent never carries a blank extra.
	 */
	private static void putExtra(Intent intent, String key, String value) {
		if (value != null && value.length() > 0)
			intent.putExtra(key, value);
	}

	/**
	 * Unlike sendMMS, shows only a short error dialog without the ticket text when no app can open
	 * the intent.
	 */
	void launchIntent(Intent intent) {
		try {
			rawLaunchIntent(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage("无法打开彩信程序");
			builder.setPositiveButton(R.string.sure, null);
			builder.show();
		}
	}

	void rawLaunchIntent(Intent intent) {
		if (intent != null) {
			// Marks the launched screen to be cleared from this task when the task is reset from
			// the launcher; a null intent is ignored.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			Log.d("sms", "Launching intent: " + intent + " with extras: "
					+ intent.getExtras());
			startActivity(intent);
		}
	}
}
