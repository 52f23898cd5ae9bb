/* Stand-in for the Facebook SDK's FacebookRequestError (sign-in service): the error of a failed
 * Graph call (GraphResponse.getError()). */
package com.facebook;

public final class FacebookRequestError {

	private final int requestStatusCode;
	private final String errorMessage;

	FacebookRequestError(int requestStatusCode, String errorMessage) {
		this.requestStatusCode = requestStatusCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + requestStatusCode + ", errorMessage: " + errorMessage + "}";
	}
}
