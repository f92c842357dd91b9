/*
 * Checks transactions, graph switching and Cypher on two graphs: graph, which takes transactions,
 * and notx, which does not. A second connection counts vertices to show what becomes visible after
 * commit or rollback. Each test opens and closes its own connections.
 */
package com.talderix.driver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmConnectionManager;
import com.talderix.driver.GdmResultSet;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GdmTransactionTest {

	/**
	 * Counts the vertices of one label through conn, binding the label as x; the count arrives as
	 * the single row.
	 */
	private static long count(GdmConnection conn, String label) {
		GdmResultSet rs = conn.execute("g.V().hasLabel(x).count()", Collections.singletonMap("x", label));
		rs.next();
		return rs.getLong();
	}

	@Test
	public void commitKeepsAndRollbackDrops() {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		GdmConnection other = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		conn.setAutoCommit(false);
		conn.execute("g.addV('kept')");
		conn.execute("g.addV('kept')");
		// While work is uncommitted, neither autocommit nor the graph can be changed.
		StandIn.assertRefused("uncommitted transaction", () -> conn.setAutoCommit(true));
		StandIn.assertRefused("uncommitted transaction", () -> conn.setGraph("notx"));
		conn.commit();
		// The second connection sees both kept vertices only after commit.
		assertEquals(2, count(other, "kept"));

		conn.execute("g.addV('dropped')");
		conn.rollback();
		assertEquals(0, count(other, "dropped"));
		conn.setAutoCommit(true);
		conn.close();
		other.close();

		GdmConnection plain = GdmConnectionManager.getConnection(StandIn.url("/notx"), StandIn.USER, StandIn.PASSWORD);
		// notx takes no transactions, so turning autocommit off is refused as not supported.
		StandIn.assertRefused("not supported", () -> plain.setAutoCommit(false));
		plain.close();
	}

	@Test
	public void setGraphMovesStatementsAndCypher() {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		conn.setGraph("notx");
		assertEquals("notx", conn.getGraph());
		conn.execute("g.addV('moved')");
		// Cypher runs on the graph chosen by setGraph and finds the vertex just added there; back
		// on graph, the count of moved is 0.
		assertEquals(1, conn.executeCypher("MATCH (n:moved) RETURN n").size());
		conn.setGraph("graph");
		assertEquals(0, count(conn, "moved"));

		StandIn.assertRefused("graph name can not be null", () -> conn.setGraph(null));
		StandIn.assertRefused("graph nope does not exist", () -> conn.setGraph("nope"));
		conn.close();
	}

	@Test
	public void cypherRunsWithAndWithoutParams() {
		GdmConnection conn = GdmConnectionManager.getConnection(StandIn.url("/graph"), StandIn.USER, StandIn.PASSWORD);
		conn.executeCypher("CREATE (:lang {name: 'java'}), (:lang {name: 'go'})");
		List<Map<String, Object>> rows = conn.executeCypher("MATCH (n:lang) RETURN n.name AS name ORDER BY name");
		assertEquals("go", rows.get(0).get("name"));
		assertEquals(2, rows.size());
		rows = conn.executeCypher("MATCH (n:lang) WHERE n.name = $name RETURN n.name AS name",
				Collections.singletonMap("name", "java"));
		assertEquals(Collections.singletonList(Collections.singletonMap("name", "java")), rows);

		// A malformed query is refused with the server's syntax-error message.
		StandIn.assertRefused("语法错误或暂不支持该语法", () -> conn.executeCypher("MATCH (n RETURN n"));
		conn.close();
	}
}
