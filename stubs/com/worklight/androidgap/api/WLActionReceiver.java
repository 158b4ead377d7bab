/*
 * Stand-in for IBM Worklight's hybrid framework, which no registry serves for this API: receives
 * the actions that the web layer sends to native code.
 */
package com.worklight.androidgap.api;

import org.json.JSONObject;

public interface WLActionReceiver {
	void onActionReceived(String action, JSONObject data);
}
