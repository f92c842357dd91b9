package com.talderix.driver.ser;

import com.talderix.driver.model.GdmEdge;
import com.talderix.driver.model.GdmGraph;
import com.talderix.driver.model.GdmPath;
import com.talderix.driver.model.GdmProperty;
import com.talderix.driver.model.GdmVertex;

import org.apache.tinkerpop.gremlin.driver.ser.AbstractGryoMessageSerializerV3d0;
import org.apache.tinkerpop.gremlin.structure.io.gryo.GryoMapper;
import org.apache.tinkerpop.gremlin.structure.io.gryo.GryoVersion;
import org.apache.tinkerpop.shaded.kryo.serializers.ExternalizableSerializer;

/**
 * Gryo v3 serializer spoken by the driver and a GDM server; the model classes travel through their
 * own Externalizable methods. A server lists them under custom in the same order.
 */
public class GdmMessageSerializer extends AbstractGryoMessageSerializerV3d0 {

	private static final String MIME_TYPE = "application/vnd.gdm-v1.0+gryo";
	private static final String MIME_TYPE_STRINGD = MIME_TYPE + "-stringd";

	/**
	 * Asks the server for each result as its text.
	 */
	public boolean serializeToString = false;

	public GdmMessageSerializer() {
		// ExternalizableSerializer keeps the Kryo it first saw, so each Kryo gets its own.
		super(GryoMapper.build().version(GryoVersion.V3_0)
				.addCustom(GdmVertex.class, kryo -> new ExternalizableSerializer())
				.addCustom(GdmEdge.class, kryo -> new ExternalizableSerializer())
				.addCustom(GdmProperty.class, kryo -> new ExternalizableSerializer())
				.addCustom(GdmPath.class, kryo -> new ExternalizableSerializer())
				.addCustom(GdmGraph.class, kryo -> new ExternalizableSerializer()).create());
	}

	@Override
	public String[] mimeTypesSupported() {
		// super.serializeToString is set on a server by configure() from serializeResultToString.
		return new String[] { serializeToString || super.serializeToString ? MIME_TYPE_STRINGD : MIME_TYPE };
	}
}
