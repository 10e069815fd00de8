package app.server;

import java.net.URI;

/** A content request as the ContentServer reads it. */
public class ServerRequestImpl implements ServerRequest {

	URI uri;
	long requestId;
	RequestAuth auth;

	@Override
	public void setUri(URI uri, long requestId) {
		this.uri = uri;
		this.requestId = requestId;
	}

	@Override
	public void setAuth(RequestAuth auth) {
		this.auth = auth;
	}
}
