/*
 * Contract for a graph connection that runs Gremlin scripts, which return a GdmResultSet, and
 * Cypher queries, which return a list of maps. It also offers autoCommit, commit and rollback
 * controls and a current graph name.
 */
package com.talderix.driver;

import java.util.List;
import java.util.Map;

/**
 * GDM Connection
 */
public interface GdmConnection {

	public void setAutoCommit(boolean autoCommit);

	public boolean getAutoCommit();

	public void commit();

	public void rollback();

	public String getGraph();

	public void setGraph(String name);

	public GdmResultSet execute(String gremlin);

	public GdmResultSet execute(String gremlin, Map<String, Object> param);

	public void close();

	public List<Map<String, Object>> executeCypher(String cypher);

	public List<Map<String, Object>> executeCypher(String cypher, Map<String, Object> param);
}
