package com.mirebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.android.app.AlixPayService;
import com.mirebex.activity.R;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

import ticketserver.TicketServer;

/** Shared by the tests: the ticket-server replacement, waiting for AsyncTasks, and working the screens. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the ticket-server replacement on 127.0.0.1:80 unless one already listens there. */
	public static void server() {
		TicketServer.ensureRunning();
	}

	/** Idles the main looper until the condition holds (AsyncTask results arrive there); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is checked only after the condition, so a condition that already holds
		// returns even if the 10 s are used up; the looper is always idled at least once.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle before each check, because results posted by background work become visible
			// only when the main looper runs them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				// The short sleep lets background threads make progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The message of the latest toast (a NewDataToast shows it in its own view), or null. */
	public static String toast() {
		// Null when no toast has been shown. Otherwise the toast's view must contain
		// new_data_toast_message.
		return ShadowToast.getLatestToast() == null ? null
				: text(ShadowToast.getLatestToast().getView(), R.id.new_data_toast_message);
	}

	/** The first plain TextView (not a Button) under v that shows the text, or null. */
	public static View find(View v, String text) {
		// Buttons are TextViews too, so they are excluded. The search is depth-first, and the
		// first match in child order wins.
		if (v instanceof TextView && !(v instanceof Button) && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Installs the Alipay plug-in's package and points its service action at the stand-in. */
	public static void installAlipayStandIn(Application app) {
		String plugin = "com.alipay.android.app";
		PackageInfo info = new PackageInfo();
		info.packageName = plugin;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = plugin;
		// The package is installed so that a lookup of the plug-in package finds it.
		shadowOf(app.getPackageManager()).installPackage(info);
		Intent intent = new Intent(plugin + ".IAlixPay").setPackage(plugin);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(plugin, AlixPayService.class.getName()), new AlixPayService().onBind(intent));
	}
}
