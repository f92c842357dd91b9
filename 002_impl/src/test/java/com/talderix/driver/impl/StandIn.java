package com.talderix.driver.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talderix.driver.GdmException;

import java.net.ServerSocket;

import org.apache.tinkerpop.gremlin.server.GremlinServer;
import org.apache.tinkerpop.gremlin.server.Settings;

/**
 * Starts the stand-in GDM server of stubs/gdm-server (the tests' working directory) once for all
 * test classes, on a free port of its own; asserts a refusal's message.
 */
class StandIn {

	static final String USER = "gdm";
	static final String PASSWORD = "gdm-password";

	private static int port;
	private static GremlinServer server;

	static synchronized String url(String rest) {
		if (server == null) {
			try {
				try (ServerSocket socket = new ServerSocket(0)) {
					port = socket.getLocalPort();
				}
				start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return "gdm://127.0.0.1:" + port + rest;
	}

	static void assertRefused(String message, Runnable call) {
		try {
			call.run();
			fail("expected: " + message);
		} catch (GdmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	static void start() throws Exception {
		Settings settings = Settings.read("conf/gdm-server.yaml");
		settings.port = port;
		server = new GremlinServer(settings);
		server.start().join();
	}

	static void stop() {
		server.stop().join();
	}
}
