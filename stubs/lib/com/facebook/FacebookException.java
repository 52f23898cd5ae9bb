/* Stand-in for the Facebook SDK's FacebookException (sign-in service): the error type handed to
 * FacebookCallback.onError. */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
