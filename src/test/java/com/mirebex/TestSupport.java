package com.mirebex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import ticketserver.TicketServer;

/** Shared by the tests: the ticket-server replacement, and waiting for AsyncTasks to finish. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the ticket-server replacement on 127.0.0.1:80 unless one already listens there. */
	public static void server() {
		TicketServer.ensureRunning();
	}

	/** Idles the main looper until the condition holds (AsyncTask results arrive there); fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
