/*
 * Robolectric tests of start-up. They check that the launcher starts libActivity with an empty
 * flags extra. They check that libActivity passes its flags to the engine and builds a GL view
 * with an overlay layout in portrait. They also check back and destroy. Assertions read the
 * strings in EngineStandIn.calls_. That list is static, so it is cleared before checks that depend
 * on its order.
 */
package uk.co.rentanix.google.twistpilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import uk.co.rentanix.twistpilot.library.EngineStandIn;
import uk.co.rentanix.twistpilot.library.libActivity;

/** The start: the launcher hands over to libActivity, which hosts the engine's GL view. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherStartsTheGameScreen() {
		TwistPilot launcher = Robolectric.buildActivity(TwistPilot.class).setup().get();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(libActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("", started.getStringExtra("TWISTPILOT_ANDROID_FLAGS"));

		// The list is static and may still hold entries from earlier work, so it is emptied here.
		// That makes the first entry come from this libActivity's creation.
		EngineStandIn.calls_.clear();
		libActivity game = Robolectric.buildActivity(libActivity.class, started).setup().windowFocusChanged(true).get();
		// The recorded string is "flags " followed by the flag text, which is empty here.
		assertEquals("flags ", EngineStandIn.calls_.get(0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
		ViewGroup content = game.findViewById(android.R.id.content);
		System.out.println("GL view and overlay: " + content.getChildAt(0) + ", " + content.getChildAt(1));
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);
		assertTrue(content.getChildAt(1) instanceof RelativeLayout);
	}

	@Test
	public void flagsReachTheEngine() {
		Intent intent = new Intent().putExtra("TWISTPILOT_ANDROID_FLAGS", "-nosound");
		// Only create() runs, and the list is not cleared first, so the check uses contains rather
		// than the first entry.
		Robolectric.buildActivity(libActivity.class, intent).create();
		assertTrue(EngineStandIn.calls_.contains("flags -nosound"));
	}

	@Test
	public void backMenuAndDestroyWhenTheEngineHandlesNeither() {
		ActivityController<libActivity> game = Robolectric.buildActivity(libActivity.class).setup();
		assertTrue(game.get().onCreateOptionsMenu(new RoboMenu(game.get())));
		game.get().onBackPressed();
		assertTrue(game.get().isFinishing());
		EngineStandIn.calls_.clear();
		// After back has finished the activity, destroying it records only "done".
		game.destroy();
		assertEquals(Arrays.asList("done"), EngineStandIn.calls_);
	}
}
