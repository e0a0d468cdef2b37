/*
 * Toast with a custom layout whose show can also play a short sound; makeText builds the view and
 * sets a short duration, and the sound flag given at construction decides whether show starts a
 * player.
 */
package com.mirebex.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mirebex.activity.R;

/**
 * 提示信息：布局new_data_toast中显示文字，开启声音时播放提示音
 */
public class NewDataToast extends Toast {

	private Context mContext;
	private boolean mSound;

	public NewDataToast(Context context, boolean sound) {
		super(context);
		this.mContext = context;
		this.mSound = sound;
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean sound) {
		NewDataToast toast = new NewDataToast(context, sound);
		View view = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		((TextView) view.findViewById(R.id.new_data_toast_message)).setText(text);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}

	@Override
	public void show() {
		if (mSound) {
			MediaPlayer player = MediaPlayer.create(mContext, R.raw.newdatatoast);
			// create returns null when the sound cannot be prepared, and the toast is then shown
			// silently.
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Each show creates its own player, released here once playback ends.
						mp.release();
					}
				});
				player.start();
			}
		}
		super.show();
	}
}
