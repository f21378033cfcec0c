// Stand-in for the online leaderboard and achievement service, which no registry serves.
package com.scoreloop.client.android.ui;

import android.content.Context;

import com.scoreloop.client.android.core.model.Session;

public class ScoreloopManagerSingleton {
	private static ScoreloopManager manager_;

	/** Makes the manager that get() returns, with a new session whose terms are not yet accepted. */
	public static void init(Context context, String secret) {
		manager_ = new ScoreloopManager();
		Session.currentSession_ = new Session();
	}

	public static ScoreloopManager get() {
		return manager_;
	}

	public static void destroy() {
		manager_ = null;
	}
}
