// Stand-in for Facebook Audience Network's AdError (the SDK's ads come from Facebook's
// servers, which a run here can't reach).
package com.facebook.ads;

/**
 * Carries only a message; the SDK's AdError also has an error code from getErrorCode().
 */
public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
