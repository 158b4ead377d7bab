/*
 * Stand-in for IBM Worklight's client, which no registry serves for this API: holds the context
 * that the hybrid framework was created with.
 */
package com.worklight.wlclient.api;

import android.content.Context;

public class WLClient {
	private static WLClient instance;

	private final Context context;

	private WLClient(Context context) {
		this.context = context;
	}

	public static WLClient createInstance(Context context) {
		if (instance == null) {
			instance = new WLClient(context);
		}
		return instance;
	}

	public static WLClient getInstance() {
		if (instance == null) {
			throw new IllegalStateException("WLClient.createInstance has not been called");
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}
}
