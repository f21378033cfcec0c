// Stand-in for the online leaderboard and achievement service, which no registry serves.
package com.scoreloop.client.android.core.model;

/** An award and whether the user has achieved it, kept in memory. */
public class Achievement {
	private final Award award_;
	public boolean achieved_;

	public Achievement(Award award) {
		award_ = award;
	}

	public Award getAward() {
		return award_;
	}
}
