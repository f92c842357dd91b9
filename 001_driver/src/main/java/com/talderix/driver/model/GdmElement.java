/*
 * Shared state of vertices and edges: id, label id and name, and two property maps, one by key and
 * one by numeric id. The label and key-based properties load lazily through Gremlin on the
 * connection given by setConnection, and are then cached. The id-keyed map is filled only by
 * setPropertyIds or readExternal. The stream form uses flag bytes for optional fields.
 */
package com.talderix.driver.model;

import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmResultSet;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Vertex or Edge
 */
public abstract class GdmElement implements Serializable, Externalizable {

	private static final long serialVersionUID = 1L;

	protected long id;
	/**
	 * -1 means no label id; getLabel queries by label id only when the value is above zero.
	 */
	protected int labelId = -1;
	protected String label;
	protected Map<String, Object> properties;
	protected Map<Integer, Object> propertyIds;

	/**
	 * Transient, so a deserialized element has no connection until setConnection is called, and
	 * the lazy loaders need one.
	 */
	private transient GdmConnection conn;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * Returns the cached name, or fetches it by label id when that is positive and otherwise by
	 * element id with g.V or g.E. A null or empty result caches nothing, so the next call queries
	 * again.
	 */
	public String getLabel() {
		if (label == null) {
			Map<String, Object> parameters = new HashMap<>();
			GdmResultSet rs;
			if (labelId > 0) {
				parameters.put("x", conn.getGraph());
				parameters.put("y", labelId);
				rs = conn.execute("gdm.i.label(x,y)", parameters);
			} else {
				parameters.put("x", id);
				if (this instanceof GdmVertex) {
					rs = conn.execute("g.V(x).label()", parameters);
				} else {
					rs = conn.execute("g.E(x).label()", parameters);
				}
			}
			if (rs.next() && !rs.isNull()) {
				label = rs.getString();
			}
		}
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public void setPropertyIds(Map<Integer, Object> propertyIds) {
		this.propertyIds = propertyIds;
	}

	/**
	 * Returns the live key set of propertyIds, or a new empty set when none were set; it never
	 * queries.
	 */
	public Set<Integer> getPropertyIds() {
		if (propertyIds == null) {
			return new HashSet<>();
		}
		return propertyIds.keySet();
	}

	/**
	 * Loads the key-based properties first, then returns a read-only view of their keys.
	 */
	public Set<String> getPropertyKeys() {
		checkProperties();
		return Collections.unmodifiableSet(properties.keySet());
	}

	public Object getPropertyValue(Integer id) {
		return (propertyIds == null ? null : propertyIds.get(id));
	}

	public Object getPropertyValue(String key) {
		checkProperties();
		return properties.get(key);
	}

	/**
	 * With no keys, returns the live values view. Otherwise it returns the values of the given
	 * keys in order, skipping missing or null ones, so keys (a, z) with only a=1 give [1].
	 */
	public Collection<Object> getPropertyValues(String... keys) {
		checkProperties();
		if (keys.length == 0) {
			return properties.values();
		}
		return Stream.of(keys).map(key -> properties.get(key)).filter(value -> value != null)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	public void setConnection(GdmConnection conn) {
		this.conn = conn;
	}

	private void checkProperties() {
		if (properties == null) {
			// Assigned after the query, so an empty result is kept and a failed query is tried
			// again on the next call. For a duplicate key, the later value wins.
			Map<String, Object> loaded = new HashMap<>();
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("x", id);
			GdmResultSet rs;
			if (this instanceof GdmVertex) {
				rs = conn.execute("g.V(x).properties()", parameters);
			} else {
				rs = conn.execute("g.E(x).properties()", parameters);
			}
			while (rs.next()) {
				if (rs.isNull()) {
					// do nothing
				} else {
					GdmProperty gdmProperty = rs.getProperty();
					loaded.put(gdmProperty.getKey(), gdmProperty.getValue());
				}
			}
			properties = loaded;
		}
	}

	/**
	 * Writes id and labelId, then label, propertyIds and properties, each behind a flag byte of 1
	 * when present or 0 when null. The map sections put an entry count before their pairs.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeLong(id);
		out.writeInt(labelId);
		if (label != null) {
			out.writeByte(1);
			out.writeUTF(label);
		} else {
			out.writeByte(0);
		}
		if (propertyIds != null) {
			out.writeByte(1);
			out.writeInt(propertyIds.size());
			for (Map.Entry<Integer, Object> entry : propertyIds.entrySet()) {
				out.writeInt(entry.getKey());
				out.writeObject(entry.getValue());
			}
		} else {
			out.writeByte(0);
		}
		if (properties != null) {
			out.writeByte(1);
			out.writeInt(properties.size());
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				out.writeUTF(entry.getKey());
				out.writeObject(entry.getValue());
			}
		} else {
			out.writeByte(0);
		}
	}

	/**
	 * Reads in writeExternal's order; a flag other than 1 leaves the field null, so properties can
	 * still load lazily later.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.id = in.readLong();
		this.labelId = in.readInt();
		byte b = in.readByte();
		if (b == 1) {
			this.label = in.readUTF();
		}
		b = in.readByte();
		if (b == 1) {
			int count = in.readInt();
			this.propertyIds = new HashMap<>(count);
			for (int i = 0; i < count; i++) {
				this.propertyIds.put(in.readInt(), in.readObject());
			}
		}
		b = in.readByte();
		if (b == 1) {
			int count = in.readInt();
			this.properties = new HashMap<>(count);
			for (int i = 0; i < count; i++) {
				this.properties.put(in.readUTF(), in.readObject());
			}
		}
	}
}
