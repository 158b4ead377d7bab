/*
 * Stand-in for IBM Worklight's hybrid framework, which no registry serves for this API. It
 * checks that the main page is packaged, keeps the native action receivers, and is the bridge
 * to the web layer: sendActionToNative is the web layer's side, and what sendActionToJS hands
 * to the web layer is logged under the tag WL.
 */
package com.worklight.androidgap.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.worklight.wlclient.api.WLClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WL {
	private static final String MAIN_PAGE = "www/default/index.html";

	private static WL instance;

	private final List<WLActionReceiver> receivers = new ArrayList<WLActionReceiver>();

	public static WL createInstance(Context context) {
		if (instance == null) {
			WLClient.createInstance(context);
			instance = new WL();
		}
		return instance;
	}

	public static WL getInstance() {
		if (instance == null) {
			throw new IllegalStateException("WL.createInstance has not been called");
		}
		return instance;
	}

	/** Tells the listener later, on the main looper, whether the main page opens. */
	public void initializeWebFramework(Context context, final WLInitWebFrameworkListener listener) {
		WLInitWebFrameworkResult result;
		try {
			context.getAssets().open(MAIN_PAGE).close();
			result = new WLInitWebFrameworkResult(WLInitWebFrameworkResult.SUCCESS, null);
		} catch (IOException e) {
			result = new WLInitWebFrameworkResult(WLInitWebFrameworkResult.FAILURE, e.getMessage());
		}
		final WLInitWebFrameworkResult outcome = result;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitWebFrameworkComplete(outcome);
			}
		});
	}

	public String getMainHtmlFilePath() {
		return "file:///android_asset/" + MAIN_PAGE;
	}

	public void addActionReceiver(WLActionReceiver receiver) {
		receivers.add(receiver);
	}

	/** The web layer's side of the bridge: hands the action to every kept receiver. */
	public void sendActionToNative(String action, JSONObject data) {
		for (WLActionReceiver receiver : receivers) {
			receiver.onActionReceived(action, data);
		}
	}

	public void sendActionToJS(String action) {
		Log.i("WL", action);
	}

	public void sendActionToJS(String action, JSONObject data) {
		Log.i("WL", action + " " + data);
	}
}
