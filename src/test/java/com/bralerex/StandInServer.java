package com.bralerex;

import com.bralerex.http.Url;

import java.io.IOException;

import standin.server.ResortServer;

/**
 * Starts the stand-in server once and points the app's addresses at it (system property
 * "deervalley.server"). Url reads that property when it first loads, so a test class that reaches
 * a server calls start() from a static field, before any app class touches Url.
 */
public final class StandInServer {

	private static final ResortServer SERVER;

	static {
		try {
			// Port 0 lets the system pick a free port, so parallel runs do not collide.
			SERVER = ResortServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("deervalley.server", SERVER.getAddress());
	}

	private StandInServer() {
	}

	public static ResortServer start() {
		// If Url loaded first, it kept some other address and the tests would miss this server, so
		// this fails loudly.
		if (!SERVER.getAddress().equals(Url.SERVER)) {
			throw new IllegalStateException("Url loaded before the stand-in server started; call StandInServer.start() from a static field of the test class");
		}
		return SERVER;
	}
}
