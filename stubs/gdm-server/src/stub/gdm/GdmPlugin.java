package stub.gdm;

import java.util.Collections;

import javax.script.SimpleBindings;

import org.apache.tinkerpop.gremlin.jsr223.AbstractGremlinPlugin;
import org.apache.tinkerpop.gremlin.jsr223.DefaultBindingsCustomizer;

/**
 * Stand-in GDM server: binds gdm for the scripts; named in the yaml.
 */
public class GdmPlugin extends AbstractGremlinPlugin {

	private static final GdmPlugin INSTANCE = new GdmPlugin();

	private GdmPlugin() {
		super("stub.gdm", new DefaultBindingsCustomizer(
				new SimpleBindings(Collections.singletonMap("gdm", new GdmScripts()))));
	}

	public static GdmPlugin instance() {
		return INSTANCE;
	}
}
