/*
 * Vertex element with no state of its own; id 7 prints as v[7].
 */
package com.talderix.driver.model;

/**
 * Vertex
 */
public class GdmVertex extends GdmElement {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "v[" + id + "]";
	}
}
