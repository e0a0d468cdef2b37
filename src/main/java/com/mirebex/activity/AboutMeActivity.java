/*
 * Shows an about screen whose text comes from the server. SetView runs the setup hooks in order,
 * and InitUI sets the title and sends a signed request through AboutMeASYNC. Its onPostExecute
 * parses the JSON reply's about, tel and url values into a map, which updateUI copies into three
 * text views. An empty or malformed reply shows a toast instead, and both cases end by dismissing
 * the loading dialog.
 */
package com.mirebex.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirebex.bean.ErroCode;
import com.mirebex.common.StringUtils;
import com.mirebex.network.BaseAsyncRequestImpl;
import com.mirebex.network.NetworkManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMeActivity extends BaseActivity
{
	private TextView tv_content, tv_tel, tv_weburl;
	private Button btback;
	private TextView title_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// SetView calls GetView, GetDataFromIntent, InitUI and setListener in that order, so the
		// text views are found before InitUI starts the request that fills them.
		SetView(R.layout.aboutme);
	}

	@Override
	protected void setListener()
	{
		btback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AboutMeActivity.this.finish();

			}
		});
	}

	@Override
	protected void GetDataFromIntent()
	{

	}

	@Override
	protected void GetView()
	{
		tv_content = (TextView) findViewById(R.id.aboutme_content_tv);
		tv_tel = (TextView) findViewById(R.id.aboutme_tel_tv);
		tv_weburl = (TextView) findViewById(R.id.aboutme_weburl_tv);
		btback = (Button) findViewById(R.id.bt_title_back);
		title_hint = (TextView) findViewById(R.id.tv_title_hint);

	}

	@Override
	protected void InitUI()
	{
		title_hint.setText(getString(R.string.gywm));
		showAboutMe();
	}

	@Override
	protected void refresh()
	{

	}

	private void showAboutMe()
	{
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("AgentNo", "99999");
		// The sign is the MD5 of the AgentNo value followed by a fixed key string, so changing
		// either one means changing both here.
		param.put("sign", StringUtils.MD5("99999" + "YOUR_SIGN_KEY"));
		AboutMeASYNC async = new AboutMeASYNC(this, NetworkManager.URL_ABOUTME);
		async.execute(param);
	}

	class AboutMeASYNC extends BaseAsyncRequestImpl
	{

		public AboutMeASYNC(Context context, String pathWEBUrl)
		{
			super(context, pathWEBUrl);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// An empty result counts as a failed request, and the toast shows whatever
			// getErrorInfo returns.
			if (!StringUtils.isEmpty(result))
			{
				try
				{
					// getString throws JSONException when any of the three keys is missing, so a
					// partial reply shows the network error toast and leaves the views as they
					// were.
					JSONObject jsonObject = new JSONObject(result);

					String content = jsonObject.getString("about");
					String tel = jsonObject.getString("tel");
					String url = jsonObject.getString("url");

					HashMap<String, String> returnhMap = new HashMap<String, String>();
					returnhMap.put("content", content);
					returnhMap.put("tel", tel);
					returnhMap.put("url", url);
					updateUI(returnhMap);

				} catch (JSONException e)
				{
					e.printStackTrace();
					showToast(ErroCode.NET_RETURN_ERRO);
				}

			} else
			{
				showToast(getErrorInfo());
			}
			// showAboutMe opens no loading dialog, and DismissLoading checks for a null dialog, so
			// this call does nothing unless a dialog was shown elsewhere.
			DismissLoading();
		}

	}

	/**
	 * The phone and site values are prefixed with labels from string resources, and the content is
	 * passed through StringUtils.stringReplace before display.
	 */
	private void updateUI(HashMap<String, String> param)
	{
		tv_content.setText(StringUtils.stringReplace(param.get("content")));
		tv_tel.setText(getString(R.string.wzrxm) + param.get("tel"));
		tv_weburl.setText(getString(R.string.wzm) + param.get("url"));
	}
}
