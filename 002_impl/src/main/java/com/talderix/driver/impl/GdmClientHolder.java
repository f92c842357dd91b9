/*
 * Holds the mutable state of one connection: its session and alias clients, the shared cluster
 * entry, the graph, ts and session names, the transaction flags and the owning connection.
 */
package com.talderix.driver.impl;

import com.talderix.driver.GdmConnection;

import org.apache.tinkerpop.gremlin.driver.Client;

public class GdmClientHolder {
	public GdmClusterHolder clusterHolder;
	public Client client;
	public Client aliasClient;
	public String graphName;
	public String tsName;
	public String sessionId;
	public boolean supportTransaction;
	public boolean sessionless;
	public GdmConnection connection;
}
