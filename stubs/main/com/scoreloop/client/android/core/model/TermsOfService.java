// Stand-in for the online leaderboard and achievement service, which no registry serves.
package com.scoreloop.client.android.core.model;

public class TermsOfService {
	public enum Status {
		PENDING,
		ACCEPTED,
	}

	public Status status_ = Status.PENDING;

	public Status getStatus() {
		return status_;
	}
}
