/*
 * Shows a dialog with the loading layout and a text line that callers can change through
 * setLoadText. The constructor inflates the layout, keeps a reference to the text view, and
 * centers the window without dimming what lies behind it.
 */
package com.mirebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mirebex.activity.R;

public class LoadingDialog extends Dialog {
	private LayoutInflater inflater;
	private Context mContext;
	private TextView loadtext;
	private WindowManager.LayoutParams lp;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) layout.findViewById(R.id.loading_text);
		setContentView(layout);
		// The window attributes are read, changed and then written back, because changes to lp do
		// not reach the window until setAttributes runs. A dimAmount of 0 leaves the screen behind
		// undimmed, and an alpha of 1 keeps the dialog fully opaque.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount=0.0f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String content) {
		loadtext.setText(content);
	}
}
