/*
 * Implements a connection as one Gremlin client plus an alias client built from the same holder.
 * startup must run first. It sends gdm.i.open, or gdm.i.change when switching graph, and stores
 * the graph name, ts name and transaction flag that the server returns. It also creates the alias
 * client that execute, commit, rollback and executeCypher submit through. With autoCommit false,
 * count tracks statements since g.tx().open(), and commit or rollback resets it. When the
 * connection is lost, an execute retries once after reconnect if autoReconnect=true; other
 * failures become GdmException built from the deepest cause.
 */
package com.talderix.driver.impl;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmConnectionManager;
import com.talderix.driver.GdmException;
import com.talderix.driver.GdmResultSet;
import com.talderix.error.GdmError;

import java.nio.channels.ClosedChannelException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.tinkerpop.gremlin.driver.AliasClient;
import org.apache.tinkerpop.gremlin.driver.Result;
import org.apache.tinkerpop.gremlin.driver.ResultSet;
import org.apache.tinkerpop.gremlin.driver.exception.ConnectionException;
import org.apache.tinkerpop.gremlin.driver.exception.ResponseException;
import org.opencypher.gremlin.client.CypherGremlinClient;

public class GdmConnectionImpl implements GdmConnection {

	/**
	 * Package-private so the manager can read the clients; reconnect replaces it with the holder
	 * of a freshly opened connection.
	 */
	GdmClientHolder clientHolder;
	private boolean autoCommit = true;
	/**
	 * Number of statements sent in manual-commit mode since the last commit, rollback or
	 * reconnect; 0 means no transaction has been opened yet.
	 */
	private int count = 0;
	
	GdmConnectionImpl(GdmClientHolder clientHolder) {
		this.clientHolder = clientHolder;
		// Back-link so the holder can reach the connection that owns it.
		clientHolder.connection = this;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) {
		// Each check runs in order: the server must support transactions, a sessionless connection
		// may not leave auto-commit, and returning to auto-commit is refused while statements are
		// pending. Example: after setAutoCommit(false) and two execute calls, count is 2, so
		// setAutoCommit(true) throws until commit or rollback sets count back to 0.
		if (clientHolder.supportTransaction == false) {
			throw new GdmException(GdmError.res.getString("error.txNotSupport"));
		}
		
		if (clientHolder.sessionless && autoCommit == false) {
			throw new GdmException(GdmError.res.getString("error.notInSessionMode"));
		}
		
		if (this.autoCommit == false && count > 0 && autoCommit == true) {
			throw new GdmException(GdmError.res.getString("error.driver.uncommitTransaction"));
		}
		
		this.autoCommit = autoCommit;
	}

	@Override
	public boolean getAutoCommit() {
		return autoCommit;
	}


	@Override
	public void commit() {
		if (clientHolder.supportTransaction == false) {
			throw new GdmException(GdmError.res.getString("error.txNotSupport"));
		}
		
		// In auto-commit mode there is no open transaction, so commit does nothing.
		if (autoCommit) {
			return;
		}
		
		if (clientHolder.sessionless) {
			throw new GdmException(GdmError.res.getString("error.notInSessionMode"));
		}
		
		ResultSet rs = null;
		
		try {
			// Wrapping the reply in GdmResultSetImpl fetches its first result at once, so a
			// server-side commit error is thrown here rather than ignored.
			rs = clientHolder.aliasClient.submit("g.tx().commit()");
			new GdmResultSetImpl(this, rs);
		} catch (Exception e) {
			// Unwraps to the deepest cause. A server ResponseException keeps its message, a closed
			// channel or connection gets the connection-closed message, and anything else keeps
			// the cause attached.
			Exception root = e;
			while (root.getCause() != null) {
				root = (Exception) root.getCause();
			}
			
			if (root instanceof ResponseException) {
				throw new GdmException(root.getMessage());
			} else if (root instanceof ClosedChannelException || root instanceof ConnectionException) {
				throw new GdmException(GdmError.res.getString("error.driver.connectionClosed"));
			}
			throw new GdmException(root == null ? GdmError.res.getString("error.executeFailed") : root.getMessage(), root);
		}
		
		// Reached only when the commit succeeded; after a failure count stays above 0, so
		// setAutoCommit(true) and setGraph keep refusing.
		count = 0;
	}

	@Override
	public void rollback() {
		if (clientHolder.supportTransaction == false) {
			throw new GdmException(GdmError.res.getString("error.txNotSupport"));
		}
		
		if (autoCommit) {
			return;
		}
		
		if (clientHolder.sessionless) {
			throw new GdmException(GdmError.res.getString("error.notInSessionMode"));
		}

		ResultSet rs = null;
		
		try {
			// Mirrors commit: the rollback script goes through the alias client and its first
			// result is fetched eagerly to surface errors.
			rs = clientHolder.aliasClient.submit("g.tx().rollback()");
			new GdmResultSetImpl(this, rs);
		} catch (Exception e) {
			Exception root = e;
			while (root.getCause() != null) {
				root = (Exception) root.getCause();
			}
			
			if (root instanceof ResponseException) {
				throw new GdmException(root.getMessage());
			} else if (root instanceof ClosedChannelException || root instanceof ConnectionException) {
				throw new GdmException(GdmError.res.getString("error.driver.connectionClosed"));
			}
			throw new GdmException(root == null ? GdmError.res.getString("error.executeFailed") : root.getMessage(), root);
		}
		
		// Clears the pending count so the next manual-mode execute opens a new transaction.
		count = 0;
	}

	@Override
	public String getGraph() {
		return clientHolder.graphName;
	}

	@Override
	public void setGraph(String graph) {
		if (graph == null) {
			throw new GdmException(GdmError.res.getString("error.driver.graphNameCanNotBeNull"));
		}
		
		// Switching to the graph already in use sends nothing to the server.
		if (graph.equals(getGraph())) {
			return;
		}
		
		// A graph switch is refused while a manual transaction has pending statements.
		if (autoCommit == false && count > 0) {
			throw new GdmException(GdmError.res.getString("error.driver.uncommitTransaction"));
		}
			
		startup(graph, true);
		
	}

	// Escapes a value for use inside a double-quoted script string literal.
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$");
	}

	// Opens the session on the server, or switches it to another graph when change is true.
	void startup(String graph, boolean change) {
		// Saves the caller's autoCommit value; the finally block puts it back even when the open
		// or change script throws.
		boolean oldAutoCommit = autoCommit;
		if (clientHolder.sessionless == false) {
			autoCommit = false;
		}
		
		ResultSet rs = null;
		try {
			if (change) {
				Result result = null;
				try {
					// The change script receives the escaped graph name and must answer with one
					// result: the graph name now in use. A null result is reported with the
					// user/password message.
					rs = clientHolder.client.submit("gdm.i.change(\"" + escape(graph) + "\")");
					result = rs.one();
				} catch (Exception e) {
					Exception root = e;
					while (root.getCause() != null) {
						root = (Exception) root.getCause();
					}
					
					if (root instanceof ResponseException) {
						throw new GdmException(root.getMessage());
					} else if (root instanceof TimeoutException) {
						// A timeout reaching the deepest cause is reported as a connect timeout
						// rather than with its raw message.
						throw new GdmException(GdmError.res.getString("error.driver.connectTimeout"));
					}
					throw new GdmException(((root == null) ? GdmError.res.getString("error.driver.errorUserOrPassword") : root.getMessage()), root);
				}
				
				if (result.isNull()) {
					throw new GdmException(GdmError.res.getString("error.driver.errorUserOrPassword"));
				}
				
				// Stores the name the server returned rather than the argument.
				clientHolder.graphName = result.getString();
				
			} else {
				
				String user = clientHolder.clusterHolder.info.getProperty("user");
				List<Result> results = null;
				try {
					if (graph == null || graph.length() == 0) {
						// The session id is written as a quoted literal, or as null for a
						// sessionless client. The graph argument is left out when it is null or
						// empty. Example: session "abc", user "u" and graph "g" produce
						// gdm.i.open("abc","u","g").
						rs = clientHolder.client.submit("gdm.i.open(" + (clientHolder.sessionId == null ? "null" : "\"" + clientHolder.sessionId + "\"") + ",\"" + escape(user) + "\")");
					} else {
						rs = clientHolder.client.submit("gdm.i.open(" + (clientHolder.sessionId == null ? "null" : "\"" + clientHolder.sessionId + "\"") + ",\"" + escape(user) + "\",\"" + escape(graph) + "\")");
					}
					// Waits for up to three results, and exactly three are required: graph name,
					// ts name, and the transaction flag as text.
					results = rs.some(3).join();
				} catch (Exception e) {
					Exception root = e;
					while (root.getCause() != null) {
						root = (Exception) root.getCause();
					}
					
					if (root instanceof ResponseException) {
						throw new GdmException(root.getMessage());
					} else if (root instanceof TimeoutException) {
						throw new GdmException(GdmError.res.getString("error.driver.connectTimeout"));
					}
					throw new GdmException(((root == null) ? GdmError.res.getString("error.driver.errorUserOrPassword") : root.getMessage()), root);
				}
				
				if (results == null || results.size() != 3) {
					throw new GdmException(GdmError.res.getString("error.driver.errorUserOrPassword"));
				}
				
				clientHolder.graphName = results.get(0).getString();
				clientHolder.tsName = results.get(1).getString();
				// Boolean.parseBoolean treats anything other than "true" (any case) as no
				// transaction support.
				clientHolder.supportTransaction = Boolean.parseBoolean(results.get(2).getString());
				
				// The alias client is created only on this open path; execute, commit, rollback
				// and executeCypher all submit through it.
				clientHolder.aliasClient = new AliasClient(clientHolder);
			}
		} finally {
			autoCommit = oldAutoCommit;
		}
	}
	

	@Override
	public GdmResultSet execute(String gql) {
		return execute(gql, null);
	}

	@Override
	public GdmResultSet execute(String gql, Map<String, Object> parameters) {
		return doExecute(gql, parameters, true);
	}
	
	private GdmResultSet doExecute(String gql, Map<String, Object> parameters, boolean first) {
		
		ResultSet rs = null;
		GdmResultSet grs = null;
		
		try {
			// In manual-commit mode, the first statement of a transaction is preceded by
			// g.tx().open(). Example: three execute calls send one open and leave count at 3.
			if (autoCommit == false) {
				if (count == 0) {
					rs = clientHolder.aliasClient.submit("g.tx().open()");
					grs = new GdmResultSetImpl(this, rs);
				}
				// Incremented before the statement is submitted, so a statement that fails still
				// counts as pending.
				++count;
			}
			
			// Replaces the result set of the open script; that result set was built only so that
			// its eager fetch would throw on error.
			rs = clientHolder.aliasClient.submit(gql, parameters);
			grs = new GdmResultSetImpl(this, rs);
		} catch (Exception e) {
			Exception root = e;
			while (root.getCause() != null) {
				root = (Exception) root.getCause();
			}
			
			if (root instanceof ResponseException) {
				throw new GdmException(root.getMessage());
			} else if (root instanceof ClosedChannelException || root instanceof ConnectionException) {
				// Retries only on the first attempt and only with autoReconnect=true. The retry
				// passes first=false, so a second connection failure throws instead of looping.
				// After reconnect, count is 0, so earlier statements of an open transaction are
				// not resent.
				if (first == true
					&& "true".equalsIgnoreCase(this.clientHolder.clusterHolder.params
						.getProperty("autoReconnect"))) {
					
					try {
						reconnect();
					} catch (Exception e1) {
						throw new GdmException(GdmError.res.getString("error.driver.connectionClosed"));
					}
					
					return doExecute(gql, parameters, false);
				}
				
				throw new GdmException(GdmError.res.getString("error.driver.connectionClosed"));
			}
			throw new GdmException(root == null ? GdmError.res.getString("error.executeFailed") : root.getMessage(), root);
		}
		
		return grs;
	}
	
	private void reconnect() {
		// Closes only this connection's client: the cluster is shared, and the manager closes it
		// when its last connection leaves.
		clientHolder.client.close();
		count = 0;
		// Splits off the query string so the graph segment of the URL can be replaced.
		String[] urls = clientHolder.clusterHolder.url.split("\\?");
		String connectUrl = "";
		if (urls.length == 2) {
			// Rebuild the URL so that it points to the current graph
			String []tempUrls = urls[0].split(":");
			String port = tempUrls[2].split("\\/")[0];
			connectUrl = tempUrls[0] + ":" + tempUrls[1] + ":" + port + "/" + clientHolder.graphName + "?" + urls[1];
		} else {
			connectUrl = clientHolder.clusterHolder.url;
		}
		
		// The new connection is opened before the old one is closed. When both use the same
		// cluster entry, removing the old connection then does not empty the list and close the
		// cluster.
		GdmConnection newConn = GdmConnectionManager.getConnection(connectUrl, clientHolder.clusterHolder.info);
		close();
		// Adopts the new connection's holder so this object, which callers still hold, keeps
		// working.
		clientHolder = ((GdmConnectionImpl) newConn).clientHolder;
		// Swaps the temporary connection object for this one in the cluster's list, so close on
		// this object removes the right entry.
		clientHolder.clusterHolder.connections.remove(newConn);
		clientHolder.clusterHolder.connections.add(this);
	}

	@Override
	public void close() {
		// Drops pending statements; the manager sends the close script and releases the clients.
		count = 0;
		GdmConnectionManager.close(this);
	}


	@Override
	public List<Map<String, Object>> executeCypher(String cypher) {
		// An empty parameter map stands in for no parameters.
		return executeCypher(cypher, Collections.emptyMap());
	}

	@Override
	public List<Map<String, Object>> executeCypher(String cypher, Map<String, Object> parameters) {
		return doExecuteCypher(cypher, parameters, true);
	}
	
	private List<Map<String, Object>> doExecuteCypher(String cypher, Map<String, Object> parameters, boolean first) {
		// Wraps the alias client in the Cypher-for-Gremlin plugin, which translates the Cypher
		// text to Gremlin before sending it. This path neither opens a transaction nor increments
		// count.
		CypherGremlinClient cypherGremlinClient = CypherGremlinClient.plugin(clientHolder.aliasClient);
		
		try {
			// all() blocks until every row has arrived and returns each row as a column-to-value
			// map.
			return cypherGremlinClient.submit(cypher, parameters).all();
		} catch (Exception e) {
			Exception root = e;
			while (root.getCause() != null) {
				root = (Exception) root.getCause();
			}
			
			if (root instanceof ResponseException) {
				// Without a remote stack trace, the server message is passed through unchanged.
				if (!((ResponseException) root).getRemoteStackTrace().isPresent()) {
					throw new GdmException(root.getMessage());
				}
				String message = ((ResponseException) root).getRemoteStackTrace().get();
				// Known translation failures in the remote stack trace map to fixed messages
				// meaning "syntax error or syntax not yet supported" and "syntax not yet
				// supported". Other traces fall through to the generic exception below.
				if (message.indexOf("SyntaxException") != -1) {
					throw new GdmException("语法错误或暂不支持该语法");
				}
				if (message.indexOf("Unsupported") != -1) {
					throw new GdmException("暂不支持该语法");
				}
				if (message.indexOf("scala.MatchError") != -1) {
					throw new GdmException("暂不支持该语法");
				}
			} else if (root instanceof ClosedChannelException || root instanceof ConnectionException) {
				// Uses the same single-retry reconnect rule as doExecute.
				if (first == true
					&& "true".equalsIgnoreCase(this.clientHolder.clusterHolder.params
						.getProperty("autoReconnect"))) {
					
					try {
						reconnect();
					} catch (Exception e1) {
						throw new GdmException(GdmError.res.getString("error.driver.connectionClosed"));
					}
					
					return doExecuteCypher(cypher, parameters, false);
				}
				throw new GdmException(GdmError.res.getString("error.driver.connectionClosed"));
			}
			throw new GdmException(root == null ? GdmError.res.getString("error.executeFailed") : root.getMessage(), root);
		}
	}
}
