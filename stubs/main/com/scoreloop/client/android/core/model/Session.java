// Stand-in for the online leaderboard and achievement service, which no registry serves: a session
// kept in memory, with no server.
package com.scoreloop.client.android.core.model;

public class Session {
	/** Replaced by each ScoreloopManagerSingleton.init. */
	public static Session currentSession_ = new Session();
	private final TermsOfService termsOfService_ = new TermsOfService();

	public static Session getCurrentSession() {
		return currentSession_;
	}

	public TermsOfService getUsersTermsOfService() {
		return termsOfService_;
	}
}
