package stub.gdm;

import com.talderix.error.ErrorDefinition;
import com.talderix.error.GdmError;

import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.server.Settings;
import org.apache.tinkerpop.gremlin.server.util.DefaultGraphManager;
import org.apache.tinkerpop.gremlin.structure.Graph;

/**
 * Stand-in GDM server: the graph manager that the gdm.i functions register traversal sources in.
 * The first graph of the yaml is the default one; a graph whose properties set gdm.transactions
 * takes transactions.
 */
public class GdmGraphManager extends DefaultGraphManager {

	public static GdmGraphManager instance;

	final String defaultGraph;

	public GdmGraphManager(Settings settings) {
		super(settings);
		defaultGraph = settings.graphs.keySet().iterator().next();
		instance = this;
	}

	Graph graph(String name) {
		Graph graph = getGraph(name);
		if (graph == null) {
			GdmError.throwException(ErrorDefinition.GRAPH_IS_NOT_EXIST, name);
		}
		return graph;
	}

	static boolean transactional(Graph graph) {
		return graph.configuration().getBoolean("gdm.transactions", false);
	}

	static GraphTraversalSource traversal(Graph graph) {
		return transactional(graph) ? new TxTraversalSource(graph) : graph.traversal();
	}

	String nameOf(Graph graph) {
		return getGraphNames().stream().filter(name -> getGraph(name) == graph).findFirst().orElse(null);
	}
}
