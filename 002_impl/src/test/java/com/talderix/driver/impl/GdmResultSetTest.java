/*
 * Reads results through GdmResultSet on one notx connection that all the tests share. The tests
 * cover typed getters, null and map rows, parameters, refusals, model elements whose label and
 * properties load through the connection, paths, graphs, and results sent as text. connect adds
 * two city vertices joined by a road edge once, and keeps the edge id so that tests can bind it as
 * x.
 */
package com.talderix.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmConnectionManager;
import com.talderix.driver.GdmResultSet;
import com.talderix.driver.model.GdmEdge;
import com.talderix.driver.model.GdmElement;
import com.talderix.driver.model.GdmPath;
import com.talderix.driver.model.GdmProperty;
import com.talderix.driver.model.GdmVertex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GdmResultSetTest {

	/**
	 * Static state set once in connect before any test runs and closed in close after the last
	 * one.
	 */
	private static GdmConnection conn;
	private static long edgeId;
	private static Map<String, Object> edgeParams;

	@BeforeClass
	public static void connect() {
		conn = GdmConnectionManager.getConnection(StandIn.url("/notx"), StandIn.USER, StandIn.PASSWORD);
		// The script's result is its last statement, the edge, so the first row holds that edge.
		GdmResultSet rs = conn.execute("a = g.addV('city').property('name', 'Oslo').next();"
				+ "b = g.addV('city').property('name', 'Bergen').next();"
				+ "g.addE('road').from(a).to(b).property('km', 463).next()");
		rs.next();
		edgeId = rs.getEdge().getId();
		edgeParams = Collections.singletonMap("x", edgeId);
	}

	@AfterClass
	public static void close() {
		conn.close();
	}

	@Test
	public void bindsParamsAndReadsEveryBatch() {
		Map<String, Object> params = new HashMap<>();
		params.put("x", 20);
		params.put("y", 5);
		// (1..20).collect { it * 5 } gives one row per value, so row n must read 5n, and next must
		// walk all 20 rows in order.
		GdmResultSet rs = conn.execute("(1..x).collect { it * y }", params);
		int count = 0;
		while (rs.next()) {
			count++;
			assertEquals(count * 5, rs.getInt());
		}
		assertEquals(20, count);

		// A list result gives one row per element, including null, which isNull reports.
		rs = conn.execute("[null, [k: 'v'], 7L]");
		assertTrue(rs.next());
		assertTrue(rs.isNull());
		assertTrue(rs.next());
		assertEquals("v", rs.getMap().get("k"));
		assertTrue(rs.next());
		assertEquals(Long.valueOf(7), rs.get(Long.class));
		assertFalse(rs.next());
	}

	@Test
	public void refusesAGetterBeforeNextAndReportsAFailingScript() {
		GdmResultSet rs = conn.execute("1");
		// A getter called before next is refused, and a script that throws on the server is
		// refused with the server's message.
		StandIn.assertRefused("next() not invoke", rs::getInt);
		StandIn.assertRefused("Division by zero", () -> conn.execute("1/0"));
	}

	@Test
	public void elementsLoadTheirLabelAndPropertiesThroughTheConnection() {
		GdmResultSet rs = conn.execute("g.E(x)", edgeParams);
		rs.next();
		GdmEdge edge = rs.getEdge();
		// The label id arrives with the edge, while the label and the km property are read through
		// the element.
		assertTrue(edge.getLabelId() > 0);
		assertEquals("road", edge.getLabel());
		assertEquals(463, edge.getPropertyValue("km"));
		assertEquals("e[" + edgeId + "][" + edge.getOutVertexId() + "->" + edge.getInVertexId() + "]", edge.toString());

		// A vertex built by hand needs only its id and a connection to read its label and
		// properties.
		GdmVertex byId = new GdmVertex();
		byId.setId(edge.getOutVertexId());
		byId.setConnection(conn);
		assertEquals("city", byId.getLabel());
		assertEquals("Oslo", byId.getPropertyValue("name"));

		rs = conn.execute("g.E(x).outV().properties('name')", edgeParams);
		rs.next();
		GdmProperty property = rs.getProperty();
		// A vertex property prints as vp[key->value], and its owning element can still read its
		// label.
		assertEquals("vp[name->Oslo]", property.toString());
		assertEquals("city", property.getElement().getLabel());
		rs = conn.execute("g.E(x).properties()", edgeParams);
		rs.next();
		// An edge property prints as p[key->value], without the v.
		assertEquals("p[km->463]", rs.getObject().toString());
	}

	@Test
	public void pathsAndGraphsComeAsModelObjects() {
		GdmResultSet rs = conn.execute("g.E(x).inV().path()", edgeParams);
		rs.next();
		GdmPath path = rs.getPath();
		// The path from the edge to its in-vertex holds two objects in traversal order: the road
		// edge, then Bergen.
		assertEquals(2, path.size());
		Iterator<Object> objects = path.objects();
		assertEquals("road", ((GdmElement) objects.next()).getLabel());
		assertEquals("Bergen", ((GdmElement) objects.next()).getPropertyValue("name"));

		rs = conn.execute("g.getGraph()");
		rs.next();
		assertTrue(rs.getGraph().toString().matches("notx\\[vertices:\\d+ edges:\\d+\\]"));
	}

	@Test
	public void resultAsStringGivesText() {
		Properties info = new Properties();
		info.put("user", StandIn.USER);
		info.put("password", StandIn.PASSWORD);
		// result=string asks the server for text, so the row is a String that starts like an
		// edge's toString.
		info.put("result", "string");
		GdmConnection text = GdmConnectionManager.getConnection(StandIn.url("/notx"), info);
		GdmResultSet rs = text.execute("g.E(x)", edgeParams);
		rs.next();
		assertTrue(rs.getString(), rs.getString().startsWith("e[" + edgeId + "]["));
		assertTrue(rs.getObject() instanceof String);
		text.close();
	}
}
