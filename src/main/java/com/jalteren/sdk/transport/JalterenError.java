package com.jalteren.sdk.transport;

import com.android.volley.VolleyError;

/**
 * VolleyError carrying a status reported by the JALTEREN API. RequestParserBase.parse throws it when
 * a parsed entity's status ID is neither 0 nor Integer.MIN_VALUE.
 */
public final class JalterenError extends VolleyError {

	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Status ID which specifies JALTEREN API error status.
	 */
	private int statusId = Integer.MIN_VALUE;

	/**
	 * String text which describes JALTEREN API error.
	 */
	private String statusText = "";

	/**
     * Initializes a new instance of JalterenError class with specified status ID and status text.
     * 
     * @param statusId Status ID.
     * @param statusText Status text.
     */
    public JalterenError(final int statusId, final String statusText) {
    	super();
    	this.statusId = statusId;
    	this.statusText = statusText;
    }
	
	/**
	 * Returns status ID from Jalteren API error.
	 * 
	 * @return Status ID.
	 */
	public final int getStatusId() {
		return this.statusId;
	}

	/**
	 * Returns status text from Jalteren API error
	 * 
	 * @return Status text.
	 */
	public String getStatusText() {
		return this.statusText;
	}

	@Override
	public final String toString() {
		// Produces "JalterenError: <id>:<text>". For example, status 42 with text "Bad token" gives
		// "JalterenError: 42:Bad token".
		return this.getClass().getSimpleName() + ": " + this.statusId + ":" + this.statusText;
	}
}
