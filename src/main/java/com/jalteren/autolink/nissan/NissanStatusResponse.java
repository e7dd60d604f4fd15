package com.jalteren.autolink.nissan;

final class NissanStatusResponse {
	
	/**
	 * {
				"status":"OK"
				}
	 */
	
	// MEMBERS ///////////////////////////
	private String status;
	
	/**
	 * Constructor.
	 * @param message The message. 
	 */
	public NissanStatusResponse(String message) {
		
		// The message becomes the "status" value, for example "OK".
		this.status = message;
	}
	
	public final String getStatus() {
		
		return status;
	}

}
