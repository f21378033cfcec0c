// Stand-in for the online leaderboard and achievement service, which no registry serves.
package com.scoreloop.client.android.core.model;

public class Award {
	private final String identifier_;

	public Award(String identifier) {
		identifier_ = identifier;
	}

	public String getIdentifier() {
		return identifier_;
	}
}
