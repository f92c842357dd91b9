package stub.gdm;

import org.apache.tinkerpop.shaded.kryo.Kryo;
import org.apache.tinkerpop.shaded.kryo.Serializer;
import org.apache.tinkerpop.shaded.kryo.io.Input;
import org.apache.tinkerpop.shaded.kryo.io.Output;
import org.apache.tinkerpop.shaded.kryo.serializers.ExternalizableSerializer;

/**
 * Stand-in GDM server: the yaml gives one serializer to every Kryo, while ExternalizableSerializer
 * keeps the Kryo it first saw; Kryo instances are per thread, so this keeps one per thread.
 */
public class ThreadExternalizableSerializer extends Serializer<Object> {

	private final ThreadLocal<ExternalizableSerializer> serializer = ThreadLocal.withInitial(ExternalizableSerializer::new);

	@Override
	public void write(Kryo kryo, Output output, Object object) {
		serializer.get().write(kryo, output, object);
	}

	@Override
	public Object read(Kryo kryo, Input input, Class<Object> type) {
		return serializer.get().read(kryo, input, type);
	}
}
