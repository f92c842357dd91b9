/*
 * Wraps a Gremlin ResultSet as a forward-only cursor that fetches results in batches of
 * FETCH_SIZE. The constructor calls next() once, so a server error is thrown when the result set
 * is built. The caller's first next() returns that prefetched outcome; later calls drain the local
 * batch iterator and then fetch the next batch. Accessors require next() to have been called and
 * read the current result. Graph-model objects are returned with this result set's connection
 * attached.
 */
package com.talderix.driver.impl;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmException;
import com.talderix.driver.GdmResultSet;
import com.talderix.driver.model.GdmEdge;
import com.talderix.driver.model.GdmElement;
import com.talderix.driver.model.GdmGraph;
import com.talderix.driver.model.GdmPath;
import com.talderix.driver.model.GdmProperty;
import com.talderix.driver.model.GdmVertex;
import com.talderix.error.GdmError;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tinkerpop.gremlin.driver.Result;
import org.apache.tinkerpop.gremlin.driver.ResultSet;
import org.apache.tinkerpop.gremlin.driver.exception.ResponseException;

public class GdmResultSetImpl implements GdmResultSet {
	/**
	 * Example: 25 results arrive as batches of 10, 10 and 5; the next fetch is empty and next()
	 * returns false.
	 */
	private static final int FETCH_SIZE = 10;

	private GdmConnection conn;
	private ResultSet rs;
	private Iterator<Result> iterator;
	private Result currentResult;
	
	/**
	 * The constructor's own next() call sets this, so the constructor resets it; it turns true
	 * only on the caller's first next().
	 */
	private boolean nextExecuted = false;
	
	private boolean first = false;
	/**
	 * Outcome of the constructor's prefetch, handed to the caller's first next() because first is
	 * set afterwards.
	 */
	private boolean firstNext = false;
	
	GdmResultSetImpl(GdmConnection conn, ResultSet rs) {
		this.conn = conn;
		this.rs = rs;
		// Fetch the first result eagerly so that server errors surface here;
		// the first call to next() then returns this prefetched outcome.
		firstNext = next();
		first = true;
		nextExecuted = false;
	}

	@Override
	public boolean next() throws GdmException {
		if (!nextExecuted) {
			nextExecuted = true;
		}
		
		// During the constructor's call first is still false, so that call performs a real fetch.
		if (first) {
			first = false;
			return firstNext;
		}
		
		if (iterator != null && iterator.hasNext()) {
			currentResult = iterator.next();
			return true;
		}
		
		List<Result> results = null;
		
		try {
			// join() blocks until a batch is ready; errors are unwrapped to their deepest cause as
			// on the connection.
			results = rs.some(FETCH_SIZE).join();
		} catch (Exception e) {
			Exception root = e;
			while (root.getCause() != null) {
				root = (Exception) root.getCause();
			}
			
			if (root instanceof ResponseException) {
				throw new GdmException(root.getMessage());
			}
			throw new GdmException(root == null ? GdmError.res.getString("error.executeFailed") : root.getMessage(), root);
		}
		
		assert (results.size() <= FETCH_SIZE);
		
		// An empty batch means the stream is exhausted: currentResult becomes null and next()
		// returns false.
		iterator = results.iterator();
		if (iterator.hasNext()) {
			currentResult = iterator.next();
			return true;
		}
		
		currentResult = null;
		return false;

	}

	@Override
	public boolean isNull() {
		// check() proves only that next() has been called, not that it returned true.
		check();
		return currentResult.isNull();
	}

	@Override
	public String getString() {
		check();
		return currentResult.getString();
	}

	@Override
	public int getInt() {
		check();
		return currentResult.getInt();
	}

	@Override
	public byte getByte() {
		check();
		return currentResult.getByte();
	}

	@Override
	public short getShort() {
		check();
		return currentResult.getShort();
	}

	@Override
	public long getLong() {
		check();
		return currentResult.getLong();
	}

	@Override
	public float getFloat() {
		check();
		return currentResult.getFloat();
	}

	@Override
	public double getDouble() {
		check();
		return currentResult.getDouble();
	}

	@Override
	public boolean getBoolean() {
		check();
		return currentResult.getBoolean();
	}
	
	@Override
	public Map<String, Object> getMap() {
		check();
		// Reads the current result as a Map through Result.get.
		return currentResult.get(Map.class);
	}
	

	@Override
	public GdmGraph getGraph() {
		check();
		return (GdmGraph) currentResult.getObject();
	}

	@Override
	public GdmVertex getVertex() {
		check();
		Object obj = currentResult.getObject();
		((GdmVertex) obj).setConnection(conn);
		return (GdmVertex) obj;
	}

	@Override
	public GdmEdge getEdge() {
		check();
		Object obj = currentResult.getObject();
		((GdmEdge) obj).setConnection(conn);
		return (GdmEdge) obj;
	}

	@Override
	public GdmProperty getProperty() {
		check();
		Object obj = currentResult.getObject();
		((GdmProperty) obj).setConnection(conn);
		return (GdmProperty) obj;
	}

	@Override
	public GdmPath getPath() {
		check();
		Object obj = currentResult.getObject();
		((GdmPath) obj).setConnection(conn);
		return (GdmPath) obj;
	}

	@Override
	public Object getObject() {
		check();
		Object obj = currentResult.getObject();
		// Attaches the connection to elements, properties and paths; graphs and plain values are
		// returned as they are.
		if (obj instanceof GdmElement) {
			((GdmElement) obj).setConnection(conn);
		} else if (obj instanceof GdmProperty) {
			((GdmProperty) obj).setConnection(conn);
		} else if (obj instanceof GdmPath) {
			((GdmPath) obj).setConnection(conn);
		}
		return obj;
	}

	@Override
	public <T> T get(Class<? extends T> clazz) {
		check();
		// Goes through getObject so the connection is attached; Class.cast throws
		// ClassCastException if the type does not match.
		return clazz.cast(getObject());
	}

	private void check() {
		// Throws when the caller has not yet called next().
		if (!nextExecuted) {
			throw new GdmException("next() not invoke");
		}
	}

}
