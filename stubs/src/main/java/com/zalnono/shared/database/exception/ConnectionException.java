/*
 * Stand-in for the database framework's ConnectionException: the database could not be reached or
 * refused the request.
 */
package com.zalnono.shared.database.exception;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(final String message) {
		super(message);
	}
}
