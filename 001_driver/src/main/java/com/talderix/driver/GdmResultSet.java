/*
 * Cursor over the values of a Gremlin result, read the way GdmElement does. Call next and, while
 * it returns true, test isNull before reading the current value with a typed getter such as
 * getString or getProperty.
 */
package com.talderix.driver;

import com.talderix.driver.model.GdmEdge;
import com.talderix.driver.model.GdmGraph;
import com.talderix.driver.model.GdmPath;
import com.talderix.driver.model.GdmProperty;
import com.talderix.driver.model.GdmVertex;

import java.util.Map;

/**
 * GDM ResultSet.
 */
public interface GdmResultSet {

	public boolean next() throws GdmException;

	public boolean isNull();

	public String getString();

	public int getInt();

	public byte getByte();

	public short getShort();

	public long getLong();

	public float getFloat();

	public double getDouble();

	public boolean getBoolean();

	public Map<String, Object> getMap();

	public GdmGraph getGraph();

	public GdmVertex getVertex();

	public GdmEdge getEdge();

	public GdmProperty getProperty();

	public GdmPath getPath();

	public Object getObject();

	public <T> T get(Class<? extends T> clazz);
}
