/*
 * Stand-in for IBM Worklight's hybrid framework, which no registry serves for this API: told the
 * result of initializeWebFramework.
 */
package com.worklight.androidgap.api;

public interface WLInitWebFrameworkListener {
	void onInitWebFrameworkComplete(WLInitWebFrameworkResult result);
}
