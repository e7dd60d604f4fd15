package app.incidents;

/**
 * Local status kept with each cached incident. When server results are merged, Deleted and
 * DeletePending entries are skipped and Pending becomes Reported.
 */
public enum LocalIncidentState {
	/** This incident has no local state, it's default. */
	Default,
	/** This incident was reported by the user and has not yet come back from the server. */
	Pending,
	/** This incident was reported by the user and has come back from the server. */
	Reported,
	/** User has confirmed that this incident still exists. */
	Confirmed,
	/** User has rejected this incident. */
	Cleared,
	/** User has initiated incident deletion. */
	DeletePending,
	/** Incident is deleted, so it won't show up in incident list results. */
	Deleted
}
