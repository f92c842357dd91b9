/*
 * Holds one cached Gremlin cluster with the URL, properties and URL parameters it was built from,
 * its cache key, and the connections that currently use it.
 */
package com.talderix.driver.impl;

import com.talderix.driver.GdmConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.tinkerpop.gremlin.driver.Cluster;

public class GdmClusterHolder {
	public String url;
	public Properties info;
	public Properties params;
	public String key;
	public Cluster cluster;
	public List<GdmConnection> connections = new ArrayList<>();
	
}
