/*
 * Unlike GraphTraversalSource, whose tx() returns the graph's own transaction, this source returns
 * its own snapshot transaction, so commit only discards the snapshot and rollback drops every
 * vertex before reloading the graph.
 */
package stub.gdm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.tinkerpop.gremlin.process.traversal.dsl.graph.GraphTraversalSource;
import org.apache.tinkerpop.gremlin.structure.Graph;
import org.apache.tinkerpop.gremlin.structure.Transaction;
import org.apache.tinkerpop.gremlin.structure.io.gryo.GryoIo;
import org.apache.tinkerpop.gremlin.structure.util.AbstractThreadLocalTransaction;

/**
 * Stand-in GDM server: TinkerGraph has no transactions, so g.tx() of this source keeps a
 * per-thread snapshot of the graph from open and restores it on rollback.
 */
public class TxTraversalSource extends GraphTraversalSource {

	private final Transaction tx;

	public TxTraversalSource(Graph graph) {
		super(graph);
		tx = new SnapshotTransaction(graph);
	}

	@Override
	public Transaction tx() {
		return tx;
	}

	private static class SnapshotTransaction extends AbstractThreadLocalTransaction {

		private final Graph graph;
		private final ThreadLocal<byte[]> snapshot = new ThreadLocal<>();

		SnapshotTransaction(Graph graph) {
			super(graph);
			this.graph = graph;
		}

		@Override
		protected void doOpen() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				graph.io(GryoIo.build()).writer().create().writeGraph(out, graph);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			snapshot.set(out.toByteArray());
		}

		@Override
		protected void doCommit() {
			snapshot.remove();
		}

		@Override
		protected void doRollback() {
			graph.traversal().V().drop().iterate();
			try {
				graph.io(GryoIo.build()).reader().create().readGraph(new ByteArrayInputStream(snapshot.get()), graph);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			snapshot.remove();
		}

		@Override
		public boolean isOpen() {
			return snapshot.get() != null;
		}
	}
}
