/*
 * Runnable that passes a service list JSON result and its timestamp to handleServiceList. It also
 * passes the service uid read from the owning thread's passport and an empty final argument.
 */
package com.soldevel.passport.model;

import org.json.JSONObject;

class ServiceListResultRunnable implements Runnable {
	private final ServiceListThread serviceListThread;
	private final JSONObject json;
	private final long timestamp;
	private final CometPassport passport;

	ServiceListResultRunnable(ServiceListThread serviceListThread,
			CometPassport passport, JSONObject json, long timestamp) {
		this.serviceListThread = serviceListThread;
		this.passport = passport;
		this.json = json;
		this.timestamp = timestamp;
	}

	@Override
	public void run() {
		passport.handleServiceList(json, timestamp,
				CometPassport.getServiceUid(serviceListThread.passport),
				"");
	}
}
