// Stand-in for the online leaderboard and achievement service, which no registry serves: it keeps
// scores, achievements and the user's answer to the terms in memory and sends nothing.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;

import java.util.HashMap;
import java.util.Map;

public class ScoreloopManager {
	/** The last score of each mode. */
	public final Map<Integer, Double> scores_ = new HashMap<Integer, Double>();
	private final Map<String, Achievement> achievements_ = new HashMap<String, Achievement>();
	private boolean achievementsLoaded_ = false;

	/** Asks in a dialog on the activity; the continuation gets true when the user accepts. */
	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
				if (accepted)
					Session.getCurrentSession().getUsersTermsOfService().status_ = TermsOfService.Status.ACCEPTED;
				continuation.withValue(accepted, null);
			}
		};
		new AlertDialog.Builder(activity).setMessage("Accept the terms of service?")
				.setPositiveButton("Accept", answer).setNegativeButton("Decline", answer).show();
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		scores_.put(mode, score);
	}

	public boolean hasLoadedAchievements() {
		return achievementsLoaded_;
	}

	public void loadAchievements(Continuation<Boolean> continuation) {
		achievementsLoaded_ = true;
		continuation.withValue(true, null);
	}

	/** The achievement whose award has this identifier; the achievements must be loaded first. */
	public Achievement getAchievement(String awardIdentifier) {
		if (!achievementsLoaded_)
			throw new IllegalStateException("Achievements are not loaded");
		Achievement achievement = achievements_.get(awardIdentifier);
		if (achievement == null) {
			achievement = new Achievement(new Award(awardIdentifier));
			achievements_.put(awardIdentifier, achievement);
		}
		return achievement;
	}

	public void achieveAward(String awardIdentifier, boolean showToast, boolean submitNow) {
		getAchievement(awardIdentifier).achieved_ = true;
	}
}
