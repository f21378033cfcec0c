package uk.co.rentanix.twistpilot.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The game screen, created and given focus, with the engine stand-in's record cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
	protected ActivityController<libActivity> game_;
	protected libActivity activity_;

	@Before
	public void startGame() throws InterruptedException {
		game_ = Robolectric.buildActivity(libActivity.class).setup().windowFocusChanged(true);
		activity_ = game_.get();
		settle();
		EngineStandIn.calls_.clear();
	}

	/** Makes the call on the GL thread, as the engine does, and waits until it has run. */
	protected void fromEngine(Runnable call) throws InterruptedException {
		CountDownLatch ran = new CountDownLatch(1);
		activity_.runOnRenderThread(() -> {
			call.run();
			ran.countDown();
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	/** Runs what was posted to the UI thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what was posted to the UI thread and what was queued for the GL thread. */
	protected void settle() throws InterruptedException {
		idle();
		fromEngine(() -> {});
		idle();
	}
}
