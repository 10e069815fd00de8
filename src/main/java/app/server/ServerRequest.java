package app.server;

import java.net.URI;

/** What a ContentServer is asked for: the content's URI and the auth that unlocks it. */
public interface ServerRequest {

	void setUri(URI uri, long requestId);

	void setAuth(RequestAuth auth);
}
