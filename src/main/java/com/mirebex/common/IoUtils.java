/*
 * Gathers storage and settings helpers: the external storage path, QR code bitmaps that are also
 * saved as JPEG files on that storage, and a JSON copy of the app's setting preferences.
 * Create2DCode depends on BASE_SDCARD and on StringUtils for the empty check and the file name.
 */
package com.mirebex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirebex.bean.Code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存储卡、二维码图片及设置的读写
 */
public class IoUtils {

	private static final int QRCODE_SIZE = 300;

	/** 存储卡上的应用目录，无存储卡时为null（与NetworkManager.BASE_SDCARD相同） */
	public static final String BASE_SDCARD = null == getSDPath() ? null : (getSDPath() + "/ticketapp");

	/**
	 * 存储卡路径，未挂载时返回null
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory().getPath();
		return null;
	}

	/**
	 * 生成文字的二维码，并存为BASE_SDCARD/orderpic/文字的MD5.jpg
	 */
	public static Bitmap Create2DCode(String str) {
		if (StringUtils.isEmpty(str))
			return null;
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, QRCODE_SIZE, QRCODE_SIZE);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each module becomes one opaque black or white pixel in row-major order, the
				// layout Bitmap.createBitmap expects.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		if (BASE_SDCARD != null) {
			File dir = new File(BASE_SDCARD + "/orderpic");
			dir.mkdirs();
			FileOutputStream out = null;
			try {
				// Naming the file by the MD5 of the text makes the same text overwrite the same
				// file.
				out = new FileOutputStream(new File(dir, StringUtils.MD5(str) + ".jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				// A write failure is only printed; the bitmap is still returned.
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * 应用设置（"setting"）转为JSON，没有设置时返回null
	 */
	public static JSONObject fetch_status(Context context) {
		Map<String, ?> all = context.getSharedPreferences(Code.SETTING_CONFIG, Context.MODE_PRIVATE).getAll();
		if (all.isEmpty())
			return null;
		JSONObject jsonObject = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : all.entrySet()) {
				jsonObject.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// One failing put drops the whole result to null rather than returning a partial
			// object.
			return null;
		}
		return jsonObject;
	}
}
