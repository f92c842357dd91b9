package com.talderix.driver.impl;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmConnectionManager;
import com.talderix.driver.GdmException;
import com.talderix.driver.ser.GdmMessageSerializer;
import com.talderix.error.GdmError;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.tinkerpop.gremlin.driver.Channelizer;
import org.apache.tinkerpop.gremlin.driver.Client;
import org.apache.tinkerpop.gremlin.driver.Cluster;
import org.apache.tinkerpop.gremlin.driver.Host;

public class GdmConnectionManagerImpl extends GdmConnectionManager {

	/**
	 * Keyed by the original URL plus info.toString(), so the same URL with different credentials
	 * or properties gets a separate cluster.
	 */
	private Map<String, GdmClusterHolder> clusters = new HashMap<>();

	@Override
	protected GdmConnection getConnection0(String url, Properties info) throws GdmException {
		List<String> hosts = null;
		int port = 8100;
		String graph = null;
		
		String orgUrl = url;

		if (url == null || !url.startsWith("gdm://")) {
			throw new GdmException(GdmError.res.getString("error.driver.invalidUrl"));
		} else {
			
			String paramStr = null;
			int index;
			index = url.lastIndexOf('?');
			if (index != -1) {
				paramStr = url.substring(index + 1);
				url = url.substring(6, index);
			} else {
				url = url.substring(6);
			}
			
			// A ':' is required, so the port must always be written; every host shares that one
			// port.
			index = url.indexOf(':');
			if (index == -1) {
				throw new GdmException(GdmError.res.getString("error.driver.invalidUrl"));
			}
			
			hosts = Arrays.asList(url.substring(0, index).split(","));
			url = url.substring(index + 1);
			
			index = url.indexOf('/');
			try {
				if (index != -1) {
					port = Integer.parseInt(url.substring(0, index));
					// A URL ending in '/' gives an empty graph, which startup treats like no
					// graph.
					graph = url.substring(index + 1);
				} else {
					port = Integer.parseInt(url);
				}
			} catch (NumberFormatException e) {
				// A non-numeric or empty port makes the URL invalid.
				throw new GdmException(GdmError.res.getString("error.driver.invalidUrl"));
			}
			
			Properties params = new Properties();
			
			if (paramStr != null) {
				String[] paramArray = paramStr.split("&");
				for (String param : paramArray) {
					// Each parameter needs key=value; text after a second '=' is dropped.
					String[] keyValue = param.split("=");
					if (keyValue.length < 2) {
						throw new GdmException(GdmError.res.getString("error.driver.invalidUrl"));
					}
					params.put(keyValue[0], keyValue[1]);
				}
			}
			
			String key = orgUrl + (info == null ? "" : info.toString());
			
			GdmClusterHolder clusterHolder = clusters.get(key);
			// A cached cluster is reused unless it has closed or has no available host. A stale
			// entry is closed and evicted before a new cluster is built with the inherited batch
			// and pool settings.
			if (clusterHolder == null || clusterHolder.cluster.isClosed() || clusterHolder.cluster.availableHosts().size() == 0) {
				if (clusterHolder != null) {
					clusterHolder.cluster.close();
					clusters.remove(clusterHolder.key);
				}
				Cluster.Builder builder = Cluster.build();
				builder.port(port)
					.resultIterationBatchSize(resultIterationBatchSize)
					.minConnectionPoolSize(minPoolSize)
					.maxConnectionPoolSize(maxPoolSize)
					.channelizer(Channelizer.NioChannelizer.class.getName());
				
				hosts.stream().forEach(builder::addContactPoint);
				
				if (info != null) {
					String user = info.getProperty("user");
					String password = info.getProperty("password");
					
					// Credentials are set only when both user and password are present.
					if (user != null && password != null) {
						builder.credentials(user, password);
					}
				}
				
				GdmMessageSerializer messageSerializer = new GdmMessageSerializer();
				// With result=string, the serializer's serializeToString flag is set for every
				// connection on this cluster.
				if (info != null && "string".equals(info.getProperty("result"))) {
					messageSerializer.serializeToString = true;
				}
				builder.serializer(messageSerializer);
				
				Cluster cluster = builder.create();
				clusterHolder = new GdmClusterHolder();
				clusterHolder.cluster = cluster;
				clusterHolder.url = orgUrl;
				clusterHolder.info = info;
				clusterHolder.params = params;
				clusterHolder.key = key;
				
				clusters.put(key, clusterHolder);
			}
			
			
			
			boolean sessionless = Boolean.parseBoolean(params.getProperty("sessionless", "false"));
			String sessionId = null;
			Client client = null;
			if (!sessionless) {
				sessionId = UUID.randomUUID().toString();
				// Each session gets a fresh UUID. The false argument is TinkerPop's
				// manageTransactions flag, so the driver itself opens and commits transactions
				// through g.tx() scripts.
				client = clusterHolder.cluster.connect(sessionId, false);
			} else {
				client = clusterHolder.cluster.connect();
			}
			try {
				client.init();
			} catch (RuntimeException e) {
				// A client that fails to initialise is closed before rethrowing; the cluster stays
				// cached.
				client.close();
				throw e;
			}
			
			GdmClientHolder clientHolder = new GdmClientHolder();
			clientHolder.clusterHolder = clusterHolder;
			clientHolder.client = client;
			clientHolder.sessionless = sessionless;
			clientHolder.sessionId = sessionId;
			
			GdmConnectionImpl conn = new GdmConnectionImpl(clientHolder);
			
			try {
				// Sends the open script. On failure the client is closed, and the cluster is
				// closed and evicted only when none of its hosts is available. Cleanup errors are
				// ignored so the original error reaches the caller.
				conn.startup(graph, false);
				
			} catch (GdmException e) {
				try {
					client.close();
					
					List<Host> availableHosts = clusterHolder.cluster.allHosts().stream().filter(Host::isAvailable).collect(Collectors.toList());
					if (availableHosts.isEmpty()) {
						clusterHolder.cluster.close();
						clusters.remove(clusterHolder.key);
					}
				} catch (Exception e1) {
				}
				
				throw e;
			}
				
			// Registered only after a successful startup, so a failed connection never keeps a
			// cluster open.
			clusterHolder.connections.add(conn);
			
			if (listener != null) {
				listener.connected(conn);
			}
			
			return conn;
		}
	}

	@Override
	protected void close0(GdmConnection conn) {
		GdmConnectionImpl connImpl = (GdmConnectionImpl) conn;
		try {
			// Tells the server to close the session; any failure is ignored so the local clients
			// are still released.
			connImpl.clientHolder.client.submit("gdm.i.close()");
		} catch (Exception e) {
			//ignore
		}
		connImpl.clientHolder.aliasClient.close();
		connImpl.clientHolder.client.close();
		
		connImpl.clientHolder.clusterHolder.connections.remove(conn);
		// The last connection to leave closes the cluster, waiting so that destroy() cannot close the
		// class loader under it, and removes it from the cache unless a newer cluster holds its key.
		if (connImpl.clientHolder.clusterHolder.connections.size() == 0) {
			clusters.remove(connImpl.clientHolder.clusterHolder.key, connImpl.clientHolder.clusterHolder);
			connImpl.clientHolder.clusterHolder.cluster.close();
		}
	}

	@Override
	protected void closeAll0() {
		// Uses the same steps as close0 for each connection, then closes each cluster without
		// removing connections from the lists.
		for (GdmClusterHolder holder : clusters.values()) {
			for (GdmConnection conn : holder.connections) {
				try {
					((GdmConnectionImpl) conn).clientHolder.client.submit("gdm.i.close()");
				} catch (Exception e) {
					//ignore
				}
				((GdmConnectionImpl) conn).clientHolder.aliasClient.close();
				((GdmConnectionImpl) conn).clientHolder.client.close();
			}
			holder.cluster.close();
		}
		
		// Empties the cache so the next getConnection0 builds new clusters.
		clusters.clear();
	}

	

}
