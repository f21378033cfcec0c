/*
 * Tests the leaderboard and achievement calls that libActivity offers the engine, backed by
 * ScoreloopManagerSingleton. Setup is posted to the UI thread. A screen request first shows a
 * terms dialog, and the asked screen starts only once the user accepts. After that, later requests
 * open their screens without a dialog. Started screens are read as the class name of the next
 * started activity. Scores and achievements are read from the manager's recorded state.
 */
package uk.co.rentanix.twistpilot.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** Leaderboards and achievements, as the engine calls them. */
public class OnlineTest extends GameTestCase {
	/**
	 * Sets up with the key "secret", then idles so the setup posted to the UI thread has run.
	 */
	private void setUp() {
		libActivity.onlineSetupLeaderboardsAchievements("secret");
		idle();
	}

	private void answerTerms(int button) {
		idle();
		// Clicks the given button on the latest dialog, then idles again so the choice takes
		// effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	private String nextScreen() {
		Intent started = shadowOf(activity_).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void setupTakesEffectOnTheUIThread() throws InterruptedException {
		fromEngine(() -> libActivity.onlineSetupLeaderboardsAchievements("secret"));
		// Until the UI thread runs the posted setup, support reads false and show requests start
		// nothing.
		assertFalse(libActivity.onlineAreLeaderboardsAchievementsSupported());
		libActivity.onlineShowLeaderboards();
		assertNull(nextScreen());
		idle();
		assertTrue(libActivity.onlineAreLeaderboardsAchievementsSupported());
		assertNotNull(ScoreloopManagerSingleton.get());
	}

	@Test
	public void acceptingTheTermsOpensTheAskedScreen() throws InterruptedException {
		setUp();
		assertFalse(libActivity.onlineHasUserAcceptedOnlineTerms());
		libActivity.onlineShowAchievements();
		// Declining leaves the terms unaccepted and starts no screen.
		answerTerms(DialogInterface.BUTTON_NEGATIVE);
		assertNull(nextScreen());
		assertFalse(libActivity.onlineHasUserAcceptedOnlineTerms());

		libActivity.onlineShowAchievements();
		answerTerms(DialogInterface.BUTTON_POSITIVE);
		assertTrue(libActivity.onlineHasUserAcceptedOnlineTerms());
		assertEquals(AchievementsScreenActivity.class.getName(), nextScreen());
		// After a screen opens over the game, the next frame drawn first reports lost textures.
		settle();
		libActivity.GLView_.GetRenderer().onDrawFrame(null);
		assertEquals("lostTextures", EngineStandIn.calls_.get(0));

		setUp();
		libActivity.onlineShowLeaderboards();
		answerTerms(DialogInterface.BUTTON_POSITIVE);
		// The leaderboards request opens the entry screen rather than LeaderboardsScreenActivity.
		assertEquals(EntryScreenActivity.class.getName(), nextScreen());
	}

	@Test
	public void leaderboardsScoresAndAchievements() {
		setUp();
		libActivity.onlineShowLeaderboards();
		answerTerms(DialogInterface.BUTTON_POSITIVE);
		assertEquals(EntryScreenActivity.class.getName(), nextScreen());

		libActivity.onlineShowLeaderboard("3");
		Intent leaderboard = shadowOf(activity_).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), leaderboard.getComponent().getClassName());
		// The numeric id string becomes the integer mode extra. "best" is not a number, so it
		// starts nothing.
		assertEquals(3, leaderboard.getIntExtra("mode", -1));
		libActivity.onlineShowLeaderboard("best");
		assertNull(nextScreen());

		libActivity.onlineSetLeaderboardScore("2", 150);
		libActivity.onlineSetLeaderboardScore("best", 99);
		idle();
		ScoreloopManager manager = ScoreloopManagerSingleton.get();
		// Only the numeric leaderboard's score is kept, stored as 2 mapped to 150.0. The score for
		// "best" is dropped.
		assertEquals(Collections.singletonMap(2, 150.0), manager.scores_);

		libActivity.onlineShowAchievements();
		// With the terms accepted, achievements open with no dialog.
		assertEquals(AchievementsScreenActivity.class.getName(), nextScreen());

		assertFalse(manager.hasLoadedAchievements());
		libActivity.onlineUnlockAchievement("Ace");
		libActivity.onlineUnlockAchievement("Pilot");
		idle();
		// Achievement names reach the manager in lower case.
		assertTrue(manager.getAchievement("ace").achieved_);
		assertTrue(manager.getAchievement("pilot").achieved_);
	}

	@Test
	public void destroyEndsTheServiceOnlyWhenStarted() throws InterruptedException {
		ScoreloopManagerSingleton.init(activity_, "secret");
		game_.destroy();
		// A manager set up outside the game's setup call survives the game's destruction. A
		// manager made through setUp is ended with it.
		assertNotNull(ScoreloopManagerSingleton.get());

		startGame();
		setUp();
		game_.destroy();
		assertNull(ScoreloopManagerSingleton.get());
	}
}
