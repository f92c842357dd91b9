/*
 * Exercises GdmConnectionManager against the server that StandIn starts. The tests cover
 * connecting with a user and password or with Properties, refusals and their messages, the
 * connection listener, sessionless mode, what close, closeAll and destroy release, and
 * autoReconnect after a server restart. All the tests share one server and the manager's static
 * state, so each test closes the connections it opens and resets the listener. The URL path names
 * the graph, and options follow as query parameters.
 */
package com.talderix.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmConnectionManager;
import com.talderix.driver.GdmResultSet;
import com.talderix.driver.model.GdmVertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import stub.gdm.GdmGraphManager;

public class GdmConnectionTest {

	@Test
	public void addsAVertexAndLoadsItsLabelAndProperty() {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		// Parameters bind by name, so x in the script takes alice.
		GdmResultSet rs = conn.execute("g.addV('person').property('name', x)", Collections.singletonMap("x", "alice"));
		assertTrue(rs.next());
		GdmVertex vertex = rs.getVertex();
		// Label and property are read while conn is still open, because the returned vertex may
		// load them through its connection.
		assertEquals("person", vertex.getLabel());
		assertEquals("alice", vertex.getPropertyValue("name"));
		conn.close();

		StandIn.assertRefused("Username and/or password are incorrect",
				() -> GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, "wrong"));
	}

	@Test
	public void connectsInEachFormOrRefusesWithTheMessage() {
		Properties info = new Properties();
		info.put("user", StandIn.USER);
		info.put("password", StandIn.PASSWORD);
		// An empty path selects the server's default graph, which is named graph here.
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url(""), info);
		assertEquals("graph", conn.getGraph());
		GdmConnection other = GdmConnectionManager.getConnection(StandIn.url("/notx"), StandIn.USER, StandIn.PASSWORD);
		assertEquals("notx", other.getGraph());
		conn.close();
		other.close();

		StandIn.assertRefused("security context", () -> GdmConnectionManager.getConnection(StandIn.url("/graph")));
		StandIn.assertRefused("invalid url", () -> GdmConnectionManager.getConnection(StandIn.url("/graph").substring(6), info));
		StandIn.assertRefused("invalid url", () -> GdmConnectionManager.getConnection("gdm://127.0.0.1/graph", info));
		StandIn.assertRefused("graph nope does not exist", () -> GdmConnectionManager.getConnection(StandIn.url("/nope"), info));
	}

	@Test
	public void listenerSeesTheNewConnection() {
		List<GdmConnection> seen = new ArrayList<>();
		GdmConnectionManager.setConnectionListener(seen::add);
		try {
			GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
			assertEquals(1, seen.size());
			assertSame(conn, seen.get(0));
			conn.close();
		} finally {
			// The listener is static, so it is reset in finally; otherwise it would keep receiving
			// the connections of every later test.
			GdmConnectionManager.setConnectionListener(null);
		}
	}

	@Test
	public void sessionlessRunsScriptsAndRefusesTransactions() {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph?sessionless=true"), StandIn.USER, StandIn.PASSWORD);
		GdmResultSet rs = conn.execute("1 + 1");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt());
		// A transaction needs a session, so turning autocommit off is refused in sessionless mode.
		StandIn.assertRefused("not in session mode", () -> conn.setAutoCommit(false));
		conn.close();
	}

	@Test
	public void closeDropsTheServerSessionAndDestroyLoadsAgain() throws Exception {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		GdmConnection peer = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		// The name under which the server registered this connection's traversal source.
		GdmClientHolder holder = ((GdmConnectionImpl) conn).clientHolder;
		assertTrue(GdmGraphManager.instance.getTraversalSourceNames().contains(holder.tsName));
		conn.close();
		// The server drops the source after close returns, so the test polls for up to 50 × 100
		// ms, which is 5 s.
		for (int i = 0; i < 50 && GdmGraphManager.instance.getTraversalSourceNames().contains(holder.tsName); i++) {
			Thread.sleep(100);
		}
		assertFalse(GdmGraphManager.instance.getTraversalSourceNames().contains(holder.tsName));
		// After conn closes, the cluster stays open because peer still shares it; closing the last
		// connection through the manager closes the cluster.
		assertFalse(holder.clusterHolder.cluster.isClosing());
		GdmConnectionManager.close(peer);
		assertTrue(holder.clusterHolder.cluster.isClosing());

		GdmConnection other = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		// closeAll also closes the cluster of a connection that is still open.
		GdmConnectionManager.closeAll();
		assertTrue(((GdmConnectionImpl) other).clientHolder.clusterHolder.cluster.isClosing());

		// After destroy the manager must still be able to connect, which the script run on the new
		// connection shows.
		GdmConnectionManager.destroy();
		GdmConnection again = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		assertTrue(again.execute("1").next());
		again.close();
	}

	@Test
	public void autoReconnectRunsTheNextStatementAfterARestart() throws Exception {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/notx?autoReconnect=true"), StandIn.USER, StandIn.PASSWORD);
		GdmConnection plain = GdmConnectionManager.getConnection(StandIn.url("/notx"), StandIn.USER, StandIn.PASSWORD);
		assertTrue(conn.execute("1").next());
		assertTrue(plain.execute("1").next());
		// The restart drops every session. conn, with autoReconnect, runs on a new session and
		// keeps graph notx, while plain is refused with connection closed.
		StandIn.stop();
		StandIn.start();
		GdmResultSet rs = conn.execute("g.V().count()");
		assertTrue(rs.next());
		assertEquals(0, rs.getLong());
		assertEquals("notx", conn.getGraph());
		StandIn.assertRefused("connection closed", () -> plain.execute("1"));
		conn.close();
		plain.close();

		// One connection that lost its link reconnects alone: a peer on the same url keeps its
		// transaction.
		String url = StandIn.url("/graph?autoReconnect=true");
		GdmConnection lost = GdmConnectionManager.getConnection(url, StandIn.USER, StandIn.PASSWORD);
		GdmConnection peer = GdmConnectionManager.getConnection(url, StandIn.USER, StandIn.PASSWORD);
		peer.setAutoCommit(false);
		peer.execute("g.addV('peer')");
		((GdmConnectionImpl) lost).clientHolder.client.close();
		assertTrue(lost.execute("1").next());
		peer.commit();
		lost.close();
		peer.close();
	}
}
