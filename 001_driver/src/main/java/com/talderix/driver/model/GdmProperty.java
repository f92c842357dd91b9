/*
 * Key and value of a property plus the element that owns it. getElement hands the owner out with
 * this property's connection attached, so the element's lazy lookups work.
 */
package com.talderix.driver.model;

import com.talderix.driver.GdmConnection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

/**
 * Property
 */
public class GdmProperty implements Serializable, Externalizable {

	private static final long serialVersionUID = 1L;

	private GdmElement element;
	private String key;
	private Object value;

	private transient GdmConnection conn;

	public void setConnection(GdmConnection conn) {
		this.conn = conn;
	}

	public GdmElement getElement() {
		if (element != null) {
			element.setConnection(conn);
		}
		return element;
	}

	public void setElement(GdmElement element) {
		this.element = element;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Values longer than 20 characters are cut to their first 17 plus ..., which keeps 20. The
		// prefix is vp for a vertex owner and p otherwise, so key a with value 12 on an edge gives
		// p[a->12].
		String valueString = String.valueOf(value);
		if (element instanceof GdmVertex) {
			return "vp[" + key + "->" + (valueString.length() <= 20 ? valueString : valueString.substring(0, 17) + "...") + "]";
		}
		return "p[" + key + "->" + (valueString.length() <= 20 ? valueString : valueString.substring(0, 17) + "...") + "]";
	}

	/**
	 * Writes key, value, then element, matching readExternal; writeUTF needs a non-null key.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeUTF(key);
		out.writeObject(value);
		out.writeObject(element);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.key = in.readUTF();
		this.value = in.readObject();
		this.element = (GdmElement) in.readObject();
	}
}
