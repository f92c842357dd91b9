/*
 * Plain holder for a graph's name and its vertex and edge counts, with a fixed stream form.
 */
package com.talderix.driver.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * Graph
 */
public class GdmGraph implements Serializable, Externalizable {

	private static final long serialVersionUID = 1L;

	private String name;
	private long vertexCount;
	private long edgeCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getVertexCount() {
		return vertexCount;
	}

	public void setVertexCount(long vertexCount) {
		this.vertexCount = vertexCount;
	}

	public long getEdgeCount() {
		return edgeCount;
	}

	public void setEdgeCount(long edgeCount) {
		this.edgeCount = edgeCount;
	}

	@Override
	public String toString() {
		// A graph named g with 3 vertices and 2 edges prints as g[vertices:3 edges:2].
		return name + "[vertices:" + vertexCount + " edges:" + edgeCount + "]";
	}

	/**
	 * Writes name, vertex count and edge count in that order, which readExternal reads back;
	 * writeUTF needs a non-null name.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(name);
		out.writeLong(vertexCount);
		out.writeLong(edgeCount);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.name = in.readUTF();
		this.vertexCount = in.readLong();
		this.edgeCount = in.readLong();
	}
}
