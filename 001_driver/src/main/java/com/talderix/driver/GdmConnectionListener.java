/*
 * Callback that receives a GdmConnection; GdmConnectionManager holds one in its static listener
 * field.
 */
package com.talderix.driver;

/**
 * GdmConnectionListener
 */
public interface GdmConnectionListener {

	public void connected(GdmConnection conn);
}
