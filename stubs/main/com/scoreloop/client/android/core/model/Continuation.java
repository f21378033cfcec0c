// Stand-in for the online leaderboard and achievement service, which no registry serves.
package com.scoreloop.client.android.core.model;

/** Called back once with the outcome of an asynchronous request. */
public interface Continuation<T> {
	void withValue(T value, Exception error);
}
