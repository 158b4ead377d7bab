/*
 * Stand-in for IBM Worklight's hybrid framework, which no registry serves for this API: the
 * outcome of initializeWebFramework.
 */
package com.worklight.androidgap.api;

public class WLInitWebFrameworkResult {
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;

	private final int statusCode;
	private final String message;

	public WLInitWebFrameworkResult(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getMessage() {
		return message;
	}
}
