package org.apache.tinkerpop.gremlin.driver;

import com.talderix.driver.impl.GdmClientHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import org.apache.tinkerpop.gremlin.driver.exception.ConnectionException;
import org.apache.tinkerpop.gremlin.driver.message.RequestMessage;

/**
 * Sends every request through the holder's client, so a session's requests stay in that session,
 * with g bound to the traversal source that the server named for this connection. In this package
 * because Client's constructor is package-private.
 */
public class AliasClient extends Client {

	private final GdmClientHolder clientHolder;
	private final CompletableFuture<Void> close = new CompletableFuture<>();
	private Connection sessionConnection;

	public AliasClient(GdmClientHolder clientHolder) {
		super(clientHolder.clusterHolder.cluster, clientHolder.client.getSettings());
		this.clientHolder = clientHolder;
	}

	@Override
	public RequestMessage.Builder buildMessage(RequestMessage.Builder builder) {
		return clientHolder.client.buildMessage(builder);
	}

	/**
	 * Script requests end here too; tsName is read at each request, as a graph change may move it.
	 * Cypher requests bind an unmodifiable map, which Gryo does not know, so bindings are copied.
	 */
	@Override
	public CompletableFuture<ResultSet> submitAsync(RequestMessage msg) {
		RequestMessage.Builder builder = RequestMessage.from(msg);
		builder.addArg(Tokens.ARGS_ALIASES, makeDefaultAliasMap(clientHolder.tsName));
		msg.optionalArgs(Tokens.ARGS_BINDINGS).ifPresent(bindings -> builder.addArg(Tokens.ARGS_BINDINGS, new HashMap<>((Map<?, ?>) bindings)));
		return super.submitAsync(builder.create());
	}

	@Override
	public synchronized Client init() {
		clientHolder.client.init();
		return this;
	}

	@Override
	protected void initializeImplementation() {
	}

	/**
	 * A session lives on its connection: when the pool has had to open another one, the server has
	 * dropped the session (a restart), which is reported as a closed connection.
	 */
	@Override
	protected synchronized Connection chooseConnection(RequestMessage msg) throws TimeoutException, ConnectionException {
		Connection connection = clientHolder.client.chooseConnection(msg);
		if (!clientHolder.sessionless) {
			if (sessionConnection == null) {
				sessionConnection = connection;
			} else if (connection != sessionConnection) {
				throw new ConnectionException(connection.getUri(), "Connection closed", null);
			}
		}
		return connection;
	}

	/**
	 * Stops this client only; the holder's client is closed by the manager.
	 */
	@Override
	public synchronized CompletableFuture<Void> closeAsync() {
		close.complete(null);
		return close;
	}

	@Override
	public boolean isClosing() {
		return close.isDone();
	}
}
