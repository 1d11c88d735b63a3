/*
 * Stand-in for the database framework's ExtensionException: no connector serves the given params or URI.
 */
package com.zalnono.shared.database.manager;

public class ExtensionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExtensionException(final String message) {
		super(message);
	}
}
