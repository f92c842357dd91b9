/*
 * Round-trips the model classes through Java serialization and checks that ids, labels, properties
 * and counts survive, reading them back through toString and the getters. No connection is set on
 * any copy, so every value checked comes from the serialized form itself.
 */
package com.talderix.driver.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ModelSerializationTest {

	@SuppressWarnings("unchecked")
	private static <T> T copy(T obj) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(obj);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	public void elementsKeepTheirFields() throws Exception {
		GdmEdge edge = new GdmEdge();
		edge.setId(7);
		edge.setLabelId(3);
		edge.setLabel("knows");
		edge.setOutVertexId(1);
		edge.setInVertexId(2);
		Map<String, Object> properties = new HashMap<>();
		properties.put("since", 2020);
		edge.setProperties(properties);
		edge.setPropertyIds(Collections.singletonMap(5, "x"));

		GdmEdge back = copy(edge);
		// The form is e[id][out->in], which gives 7, 1 and 2 here.
		assertEquals("e[7][1->2]", back.toString());
		assertEquals(3, back.getLabelId());
		assertEquals("knows", back.getLabel());
		assertEquals(2020, back.getPropertyValue("since"));
		// A property is found by its key name through the properties map, or by its numeric id
		// through setPropertyIds, where 5 maps to x.
		assertEquals("x", back.getPropertyValue(5));

		GdmVertex vertex = new GdmVertex();
		vertex.setId(42);
		vertex.setLabel("person");
		vertex.setProperties(new HashMap<>());
		GdmVertex vertexBack = copy(vertex);
		assertEquals("v[42]", vertexBack.toString());
		assertEquals("person", vertexBack.getLabel());
		// A label id that was never set reads back as -1, while the label itself survives.
		assertEquals(-1, vertexBack.getLabelId());
	}

	@Test
	public void propertyPathAndGraphKeepTheirFields() throws Exception {
		GdmVertex vertex = new GdmVertex();
		vertex.setId(1);
		GdmProperty property = new GdmProperty();
		property.setKey("name");
		property.setValue("a value longer than twenty");
		property.setElement(vertex);
		GdmProperty propertyBack = copy(property);
		// A vertex owner gives the vp prefix, and the value is cut to 17 characters plus three
		// dots, 20 in all.
		assertEquals("vp[name->a value longer th...]", propertyBack.toString());
		assertEquals("v[1]", propertyBack.getElement().toString());

		GdmPath path = new GdmPath();
		path.setObjects(new ArrayList<>(Arrays.asList(vertex, "x", 3L)));
		assertEquals("[v[1], x, 3]", copy(path).toString());
		// An empty path also round-trips, with size 0.
		assertEquals(0, copy(new GdmPath()).size());

		GdmGraph graph = new GdmGraph();
		graph.setName("g");
		graph.setVertexCount(10);
		graph.setEdgeCount(3);
		assertEquals("g[vertices:10 edges:3]", copy(graph).toString());
	}
}
