/*
 * Rewrites each response's result data, recursing through lists, maps, paths and property owners,
 * into the GDM model classes before the inherited Gryo serialization writes it; a response with no
 * result data goes through unchanged, and element ids must be Numbers because they are cast to
 * long.
 */
package stub.gdm;

import com.talderix.driver.model.GdmEdge;
import com.talderix.driver.model.GdmElement;
import com.talderix.driver.model.GdmGraph;
import com.talderix.driver.model.GdmPath;
import com.talderix.driver.model.GdmProperty;
import com.talderix.driver.model.GdmVertex;
import com.talderix.driver.ser.GdmMessageSerializer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.tinkerpop.gremlin.driver.message.ResponseMessage;
import org.apache.tinkerpop.gremlin.driver.ser.SerializationException;
import org.apache.tinkerpop.gremlin.process.traversal.Path;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Element;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Property;
import org.apache.tinkerpop.gremlin.structure.Vertex;

/**
 * Stand-in GDM server: results leave as the driver's model objects. Elements carry their id and
 * label id only, so the driver loads label and properties through its connection.
 */
public class GdmServerSerializer extends GdmMessageSerializer {

	@Override
	public ByteBuf serializeResponseAsBinary(ResponseMessage msg, ByteBufAllocator allocator) throws SerializationException {
		if (msg.getResult() == null || msg.getResult().getData() == null) {
			return super.serializeResponseAsBinary(msg, allocator);
		}
		ResponseMessage converted = ResponseMessage.build(msg.getRequestId())
				.code(msg.getStatus().getCode())
				.statusAttributes(msg.getStatus().getAttributes())
				.responseMetaData(msg.getResult().getMeta())
				.result(convert(msg.getResult().getData()))
				.statusMessage(msg.getStatus().getMessage()).create();
		return super.serializeResponseAsBinary(converted, allocator);
	}

	private static Object convert(Object obj) {
		if (obj instanceof Vertex) {
			return element(new GdmVertex(), (Vertex) obj);
		} else if (obj instanceof Edge) {
			Edge edge = (Edge) obj;
			GdmEdge gdmEdge = element(new GdmEdge(), edge);
			gdmEdge.setOutVertexId(((Number) edge.outVertex().id()).longValue());
			gdmEdge.setInVertexId(((Number) edge.inVertex().id()).longValue());
			return gdmEdge;
		} else if (obj instanceof Property) {
			Property<?> property = (Property<?>) obj;
			GdmProperty gdmProperty = new GdmProperty();
			gdmProperty.setKey(property.key());
			gdmProperty.setValue(property.value());
			gdmProperty.setElement((GdmElement) convert(property.element()));
			return gdmProperty;
		} else if (obj instanceof Path) {
			GdmPath gdmPath = new GdmPath();
			gdmPath.setObjects(convertAll(((Path) obj).objects()));
			return gdmPath;
		} else if (obj instanceof Graph) {
			Graph graph = (Graph) obj;
			GdmGraph gdmGraph = new GdmGraph();
			gdmGraph.setName(GdmGraphManager.instance.nameOf(graph));
			gdmGraph.setVertexCount(graph.traversal().V().count().next());
			gdmGraph.setEdgeCount(graph.traversal().E().count().next());
			return gdmGraph;
		} else if (obj instanceof List) {
			return convertAll((List<?>) obj);
		} else if (obj instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			((Map<?, ?>) obj).forEach((key, value) -> map.put(convert(key), convert(value)));
			return map;
		}
		return obj;
	}

	private static List<Object> convertAll(List<?> objects) {
		List<Object> converted = new ArrayList<>();
		objects.forEach(obj -> converted.add(convert(obj)));
		return converted;
	}

	private static <T extends GdmElement> T element(T gdmElement, Element element) {
		gdmElement.setId(((Number) element.id()).longValue());
		gdmElement.setLabelId(GdmScripts.labelId(element.label()));
		return gdmElement;
	}
}
