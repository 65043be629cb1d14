package com.pc.child;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pc.child.helpers.UrlHelper;
import com.pc.child.server.SchoolServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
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

	/**
	 * Runs r (leaving a screen) while the server holds back its answers and the app's requests go to a path it
	 * does not serve ("No endpoint"), then waits until n requests tagged tag have had that failure.
	 */
	public static void failAfter(Runnable r, String tag, int n) {
		AtomicInteger failed = new AtomicInteger();
		MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(q -> {
			if (tag.equals(q.getTag()))
				failed.incrementAndGet();
		});
		String server = UrlHelper.getServerUrl();
		answerAfter(() -> {
			UrlHelper.setServerUrl(RuntimeEnvironment.getApplication(), "http://localhost:8765/gone/");
			r.run();
			UrlHelper.setServerUrl(RuntimeEnvironment.getApplication(), server);
		});
		waitFor(() -> failed.get() == n);
	}
}
