/*
 * Synchronized, so callers racing from different tests get a single server and the same base URL.
 */
package com.belvinor;

import stubserver.StubServer;

/** Starts the stub API server once per test JVM and points the app's "belvinor.server" setting at it. */
public class StubServerSetting {

	public static synchronized String start() throws Exception {
		// The property doubles as the started flag, so a value set beforehand means no server is
		// started. Port 0 lets the system pick a free port.
		if (System.getProperty("belvinor.server") == null) {
			System.setProperty("belvinor.server", "http://127.0.0.1:" + StubServer.start(0).getAddress().getPort() + "/");
		}
		return System.getProperty("belvinor.server");
	}
}
