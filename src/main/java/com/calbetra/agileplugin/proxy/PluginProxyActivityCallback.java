/*
 * Lets a caller rerun a proxy activity's plugin setup with forced recreation and use that activity
 * as a Context.
 */
package com.calbetra.agileplugin.proxy;

import android.content.Context;

public class PluginProxyActivityCallback {
	final PluginProxyActivity activity;
	public PluginProxyActivityCallback(PluginProxyActivity activity) {
		super();
		this.activity = activity;
	}
	
	public void callback() {
		activity.initPluginActivity(true);
	}
	
	public Context getContext() {
		return activity;
	}
}
