/*
 * Tests, on GameTestCase's focused game screen, the static calls that libActivity exposes to the
 * engine. They cover music and sound through AudioSystem, asset and player-data files, texture
 * decoding, the GL renderer, touch and focus, system UI flags, the overlay's web view and progress
 * wheel, URL opening, dialogs, memory and locale. Work posted to the UI thread becomes visible
 * only after idle(), and work routed through the GL thread only after settle(). Results are read
 * from Robolectric shadows, from AudioSystem's static players, and from EngineStandIn's recorded
 * strings and buffers.
 */
package uk.co.rentanix.twistpilot.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The calls that the engine makes into libActivity. */
public class EngineCallsTest extends GameTestCase {
	private static List<String> calls() {
		return EngineStandIn.calls_;
	}

	@Test
	public void musicPlaysResumesAndReplaces() {
		// Gives every data source a 1000 ms duration and no preparation delay, so the shadow
		// player can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Players are static, so any music left from earlier work is stopped to begin from a known
		// state.
		libActivity.musicStop();
		assertTrue(libActivity.musicPlay("one.ogg", true));
		MediaPlayer first = AudioSystem.mediaPlayer_;
		assertTrue(first.isPlaying() && first.isLooping());

		libActivity.musicPause();
		assertFalse(first.isPlaying());
		libActivity.musicResume();
		assertTrue(first.isPlaying());
		libActivity.musicPause();
		// Playing the same file again after a pause keeps the same player and starts it again.
		assertTrue(libActivity.musicPlay("one.ogg", false));
		assertSame(first, AudioSystem.mediaPlayer_);
		assertTrue(first.isPlaying());

		libActivity.musicVolume(0.5f);
		assertEquals(0.5f, shadowOf(first).getLeftVolume(), 0);
		// A different file makes a new player and releases the old one, which the shadow then
		// reports as END.
		assertTrue(libActivity.musicPlay("two.ogg", false));
		assertNotSame(first, AudioSystem.mediaPlayer_);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		libActivity.musicStop();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(AudioSystem.mediaPlayer_).getState());

		// A file that cannot be opened makes musicPlay return false.
		assertFalse(libActivity.musicPlay("missing.ogg", true));
	}

	@Test
	public void soundLoadsAndPlays() {
		// A value of -1 marks a sound that could not be loaded.
		assertEquals(-1, libActivity.soundLoad("missing.wav"));
		int id = libActivity.soundLoad("one.ogg");
		assertTrue(id >= 0);
		libActivity.soundPlay(id, 0.25f, 1.5f);
		List<?> played = ReflectionHelpers.getField(shadowOf(AudioSystem.sounds_), "playedSounds");
		// The single volume, 0.25, is applied to both left and right, with priority 0, no loop and
		// rate 1.5.
		assertEquals(Arrays.asList(new ShadowSoundPool.Playback(id, 0.25f, 0.25f, 0, 0, 1.5f)), played);
	}

	@Test
	public void assetsAndPlayerDataReachTheEngine() {
		assertFalse(libActivity.openAsset("missing.dat"));
		assertTrue(libActivity.openAsset("level.dat"));
		assertArrayEquals("level 1".getBytes(), EngineStandIn.loaded_);

		// No saved file exists yet, so opening one fails. After the save, loaded_ is emptied, so
		// the match with "level 1" must come from reading the saved file back.
		assertFalse(libActivity.openPlayerDataAsset("save.dat"));
		assertTrue(libActivity.savePlayerDataAsset("save.dat"));
		EngineStandIn.loaded_ = new byte[0];
		assertTrue(libActivity.openPlayerDataAsset("save.dat"));
		assertArrayEquals("level 1".getBytes(), EngineStandIn.loaded_);

		File saved = activity_.getFileStreamPath("save.dat");
		File renamed = activity_.getFileStreamPath("renamed.dat");
		// Rename takes full paths, while open and delete take a name inside the app's files
		// directory.
		assertTrue(libActivity.renamePlayerDataAsset(saved.getPath(), renamed.getPath()));
		assertTrue(renamed.exists() && !saved.exists());
		assertTrue(libActivity.deletePlayerDataAsset("renamed.dat"));
		assertFalse(renamed.exists());
		// Deleting a file that is already gone returns false.
		assertFalse(libActivity.deletePlayerDataAsset("renamed.dat"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textureBecomesPixels() {
		Bitmap image = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		image.setPixel(1, 2, 0xff00ff00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, png);

		assertTrue(libActivity.convertLoadedTextureToPixels(png.toByteArray()));
		assertEquals(Arrays.asList("texture 2x3"), calls());
		// Pixels are stored row by row, so the pixel at x 1, y 2 of an image 2 wide is at index 2
		// * 2 + 1 = 5.
		assertEquals(0xff00ff00, EngineStandIn.pixels_[2 * 2 + 1]);
		// Bytes that are not an image make the conversion fail.
		assertFalse(libActivity.convertLoadedTextureToPixels("not an image".getBytes()));
	}

	@Test
	public void rendererDrivesTheEngine() throws InterruptedException {
		EngineGLRenderer renderer = libActivity.GLView_.GetRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.lostTextures();
		// Set negative so the later check shows that drawing frames produced a new non-negative
		// value, which appears only after the UI thread is idled.
		activity_.timePassed_ = -1;
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		DisplayMetrics dm = activity_.getResources().getDisplayMetrics();
		// The resize call carries the display's xdpi and ydpi along with the surface's width and
		// height.
		assertEquals(Arrays.asList("clear", "resize 480 800 " + dm.xdpi + " " + dm.ydpi, "lostTextures", "render", "render"), calls());
		idle();
		assertTrue(activity_.timePassed_ >= 0);

		calls().clear();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL })
			libActivity.GLView_.onTouchEvent(MotionEvent.obtain(0, 0, action, 10, 20, 0));
		settle();
		// The cancel event records nothing. The codes are 0 for down, 2 for move and 1 for up, the
		// same values as MotionEvent's action constants.
		assertEquals(Arrays.asList("touch 0 10.0 20.0", "touch 2 10.0 20.0", "touch 1 10.0 20.0"), calls());

		calls().clear();
		game_.windowFocusChanged(false);
		game_.windowFocusChanged(true);
		settle();
		// Losing focus and then regaining it pauses and resumes the engine, and both calls run on
		// the GL thread.
		assertEquals(Arrays.asList("pause on GLThread", "resume on GLThread"), calls());
	}

	@Test
	public void systemUIDimsAtTheNextTick() {
		View view = libActivity.GLView_;
		libActivity.systemUILowProfile(true);
		// The low-profile flag is not applied at once.
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, view.getSystemUiVisibility());
		// After 500 ms of UI-thread time, the low-profile flag is in place.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
		libActivity.systemUILowProfile(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, view.getSystemUiVisibility());
	}

	@Test
	public void overlayShowsWebViewAndOneProgressWheel() {
		RelativeLayout overlay = libActivity.matchParentLayout_;
		// The four numbers become the web view's left, top, right and bottom margins.
		libActivity.startWebView("http://localhost/news", 10, 20, 30, 40);
		idle();
		WebView web = (WebView) overlay.getChildAt(0);
		RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 30, 40), Arrays.asList(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin));
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		libActivity.endWebView();
		idle();
		assertEquals(0, overlay.getChildCount());

		libActivity.showProgressWheel(true);
		// A second show call adds no second wheel.
		libActivity.showProgressWheel(true);
		idle();
		assertEquals(1, overlay.getChildCount());
		ProgressBar wheel = (ProgressBar) overlay.getChildAt(0);
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) wheel.getLayoutParams()).getRule(RelativeLayout.CENTER_IN_PARENT));
		libActivity.showProgressWheel(false);
		idle();
		assertEquals(0, overlay.getChildCount());
	}

	@Test
	public void openURLStartsAView() {
		libActivity.openURL("http://localhost/more");
		idle();
		Intent view = shadowOf(activity_).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/more", view.getDataString());
	}

	@Test
	public void dialogsShowAndAnswerTheEngine() throws InterruptedException {
		activity_.launchToast("Saved");
		AlertDialog toast = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(toast).getMessage());
		// launchToast shows an alert dialog whose only checked button is a negative "OK".
		assertEquals("OK", toast.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// Buttons are clicked in the order negative, neutral, positive, and the engine receives
		// them as 0, 1 and 2.
		int[] buttons = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE };
		for (int button : buttons) {
			libActivity.launchAlertWithThreeOptions("Quit?", "Progress is kept", "No", "Later", "Yes");
			idle();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Quit?", shadowOf(alert).getTitle());
			assertEquals("Progress is kept", shadowOf(alert).getMessage());
			assertEquals("Yes", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			alert.getButton(button).performClick();
			// Runs both the UI and GL queues so each answer is recorded before the next dialog
			// opens.
			settle();
		}
		assertEquals(Arrays.asList("alert 0", "alert 1", "alert 2"), calls());
	}

	@Test
	public void memoryAndLocale() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1048576L;
		shadowOf((ActivityManager) activity_.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 512 * 1048576 bytes is reported as 512, so the result is in whole units of 1048576
		// bytes.
		assertEquals(512, libActivity.getAvailableMemory());

		Locale before = Locale.getDefault();
		// The default locale is changed for this check and restored in finally, so later tests
		// keep their own locale.
		Locale.setDefault(new Locale("fr", "CA"));
		try {
			assertEquals("fr", libActivity.getLanguageString());
			assertEquals("CA", libActivity.getCountryString());
		} finally {
			Locale.setDefault(before);
		}
	}
}
