package com.pc.child;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pc.child.server.SchoolServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Base of the tests that run the app against the school server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	@Before
	public void startServer() {
		SchoolServer.reset();
	}

	@AfterClass
	public static void stopServer() {
		SchoolServer.stop();
	}

	/** Runs the main looper until the condition holds (the server's answer has been delivered). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs r while the server holds back its answers, so that they arrive after r (e.g. after the screen has gone). */
	public static void answerAfter(Runnable r) {
		synchronized (SchoolServer.start()) {
			r.run();
		}
	}

	/** Runs the main looper until the app's request to path has had its answer (used, or dropped by a screen that has gone). */
	public static void answered(String path) {
		boolean[] done = new boolean[1];
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(r -> done[0] |= r.getUrl().contains(path));
		waitFor(() -> done[0]);
	}
}
