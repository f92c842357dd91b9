package stub.gdm;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.tinkerpop.gremlin.structure.Graph;

/**
 * Stand-in GDM server: the gdm.i functions that the driver calls in its scripts, bound as gdm. A
 * session's requests run on one thread, which remembers the session's traversal source.
 */
public class GdmScripts {

	private static final ThreadLocal<String> SESSION_SOURCE = new ThreadLocal<>();
	private static final List<String> LABELS = new CopyOnWriteArrayList<>();

	public final Internal i = new Internal();

	/**
	 * Label ids start at 1.
	 */
	static synchronized int labelId(String label) {
		if (!LABELS.contains(label)) {
			LABELS.add(label);
		}
		return LABELS.indexOf(label) + 1;
	}

	public static class Internal {

		public List<String> open(String sessionId, String user) {
			return open(sessionId, user, null);
		}

		/**
		 * Answers the graph's name, the traversal source registered for this connection (shared
		 * per graph without a session) and whether the graph takes transactions.
		 */
		public List<String> open(String sessionId, String user, String graphName) {
			GdmGraphManager manager = GdmGraphManager.instance;
			String name = graphName == null ? manager.defaultGraph : graphName;
			Graph graph = manager.graph(name);
			String tsName = "ts_" + (sessionId == null ? name : sessionId);
			if (sessionId != null) {
				SESSION_SOURCE.set(tsName);
			}
			manager.putTraversalSource(tsName, GdmGraphManager.traversal(graph));
			return Arrays.asList(name, tsName, String.valueOf(GdmGraphManager.transactional(graph)));
		}

		public String change(String graphName) {
			GdmGraphManager manager = GdmGraphManager.instance;
			manager.putTraversalSource(SESSION_SOURCE.get(), GdmGraphManager.traversal(manager.graph(graphName)));
			return graphName;
		}

		public void close() {
			String tsName = SESSION_SOURCE.get();
			if (tsName != null) {
				GdmGraphManager.instance.removeTraversalSource(tsName);
				SESSION_SOURCE.remove();
			}
		}

		public String label(String graphName, int labelId) {
			return LABELS.get(labelId - 1);
		}
	}
}
