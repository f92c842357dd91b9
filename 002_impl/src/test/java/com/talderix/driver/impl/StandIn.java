package com.talderix.driver.impl;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.tinkerpop.gremlin.server.GremlinServer;
import org.apache.tinkerpop.gremlin.server.Settings;

/**
 * Starts the stand-in GDM server of stubs/gdm-server (the tests' working directory) once for all
 * test classes, on a free port of its own.
 */
class StandIn {

	static final String USER = "gdm";
	static final String PASSWORD = "gdm-password";

	private static int port;
	private static GremlinServer server;

	static synchronized String url(String rest) throws Exception {
		if (server == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			start();
		}
		return "gdm://127.0.0.1:" + port + rest;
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
