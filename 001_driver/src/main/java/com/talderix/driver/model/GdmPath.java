/*
 * Ordered list of path steps, which may be elements, properties or other values, plus a transient
 * connection. The objects iterator attaches that connection to each element or property as it is
 * returned, so their lazy lookups can run. setConnection must therefore come before iteration.
 */
package com.talderix.driver.model;

import com.talderix.driver.GdmConnection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Path
 */
public class GdmPath implements Serializable, Externalizable {

	private static final long serialVersionUID = 1L;

	private List<Object> objects;

	private transient GdmConnection conn;

	/**
	 * Returns an empty iterator when no list was set; the wrapper refuses remove, so the list
	 * cannot change through it.
	 */
	public Iterator<Object> objects() {
		if (objects == null) {
			return Collections.emptyIterator();
		}
		return new Iterator<Object>() {

			Iterator<Object> iterator = objects.iterator();

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			@Override
			public Object next() {
				Object obj = iterator.next();
				if (obj instanceof GdmElement) {
					((GdmElement) obj).setConnection(conn);
				} else if (obj instanceof GdmProperty) {
					((GdmProperty) obj).setConnection(conn);
				}
				return obj;
			}
		};
	}

	public int size() {
		return objects == null ? 0 : objects.size();
	}

	public void setObjects(List<Object> objects) {
		this.objects = objects;
	}

	public void setConnection(GdmConnection conn) {
		this.conn = conn;
	}

	@Override
	public String toString() {
		// Prints [] when no list was set.
		return objects == null ? "[]" : objects.toString();
	}

	/**
	 * Writes a flag byte, then the count and each object; readExternal leaves the list null unless
	 * the flag is 1.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		if (objects != null) {
			out.writeByte(1);
			out.writeInt(objects.size());
			for (Object obj : objects) {
				out.writeObject(obj);
			}
		} else {
			out.writeByte(0);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		byte b = in.readByte();
		if (b == 1) {
			int count = in.readInt();
			this.objects = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				this.objects.add(in.readObject());
			}
		}
	}
}
