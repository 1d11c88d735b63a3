/*
 * Stand-in for the shared Logger: writes to standard error.
 */
package com.zalnono.shared.logging;

public final class Logger {

	private Logger() {
	}

	public static void error(final Throwable throwable) {
		error(throwable.getMessage(), throwable);
	}

	public static void error(final String message) {
		System.err.println("ERROR " + message);
	}

	public static void error(final String message, final Throwable throwable) {
		error(message);
		throwable.printStackTrace();
	}

	public static void warn(final String message) {
		System.err.println("WARN " + message);
	}
}
