import com.talderix.driver.GdmConnection;
import com.talderix.driver.GdmConnectionManager;
import com.talderix.driver.GdmResultSet;
import com.talderix.driver.model.GdmEdge;
import com.talderix.driver.model.GdmVertex;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects to the stand-in GDM server, adds two vertices and an edge in a transaction, reads them
 * back and runs a Cypher query. Run with only the single driver jar on the class path.
 */
public class Example {

	public static void main(String[] args) {
		try {
			GdmConnection conn = GdmConnectionManager.getConnection("gdm://127.0.0.1:8100/graph", "gdm", "gdm-password");
			conn.setAutoCommit(false);
			Map<String, Object> params = new HashMap<>();
			params.put("a", "alice");
			params.put("b", "bob");
			GdmResultSet rs = conn.execute("a = g.addV('person').property('name', a).next();"
					+ "b = g.addV('person').property('name', b).next();"
					+ "g.addE('knows').from(a).to(b).property('since', 2020).next()", params);
			rs.next();
			long edgeId = rs.getEdge().getId();
			conn.commit();
			conn.setAutoCommit(true);

			params.clear();
			params.put("x", edgeId);
			rs = conn.execute("g.E(x).bothV()", params);
			while (rs.next()) {
				GdmVertex vertex = rs.getVertex();
				System.out.println(vertex + " " + vertex.getLabel() + " name=" + vertex.getPropertyValue("name"));
			}
			rs = conn.execute("g.E(x)", params);
			rs.next();
			GdmEdge edge = rs.getEdge();
			System.out.println(edge + " " + edge.getLabel() + " since=" + edge.getPropertyValue("since"));

			for (Map<String, Object> row : conn.executeCypher("MATCH (p:person) RETURN p.name AS name")) {
				System.out.println("cypher " + row);
			}
			conn.close();
		} finally {
			// Also releases what an error leaves open, so that the program ends.
			GdmConnectionManager.destroy();
		}
	}
}
