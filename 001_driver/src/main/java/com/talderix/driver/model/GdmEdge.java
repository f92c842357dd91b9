/*
 * Edge element that adds the ids of its two end vertices to GdmElement's state and serialized
 * form.
 */
package com.talderix.driver.model;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Edge
 */
public class GdmEdge extends GdmElement {

	private static final long serialVersionUID = 1L;

	private long inVertexId;
	private long outVertexId;

	public long getInVertexId() {
		return inVertexId;
	}

	public void setInVertexId(long inVertexId) {
		this.inVertexId = inVertexId;
	}

	public long getOutVertexId() {
		return outVertexId;
	}

	public void setOutVertexId(long outVertexId) {
		this.outVertexId = outVertexId;
	}

	@Override
	public String toString() {
		// Prints outVertexId->inVertexId, so id 5 from vertex 1 to vertex 2 gives e[5][1->2].
		return "e[" + id + "][" + outVertexId + "->" + inVertexId + "]";
	}

	/**
	 * Writes these after GdmElement's fields, in then out; readExternal must read them in that
	 * same order.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeLong(inVertexId);
		out.writeLong(outVertexId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		this.inVertexId = in.readLong();
		this.outVertexId = in.readLong();
	}
}
