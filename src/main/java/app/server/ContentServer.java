package app.server;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;

/**
 * Serves protected content on the device: connect opens the file the request names (its URI is
 * the URL-encoded path), and fetch decrypts it with the request's auth into the app's private
 * cache and gives the path the player plays.
 */
public class ContentServer {

	private final Context context;
	private ServerRequestImpl request;
	private File source;

	public ContentServer(Context context) {
		this.context = context;
	}

	public void setRequest(ServerRequest request) {
		this.request = (ServerRequestImpl) request;
	}

	public void connect() throws IOException {
		source = new File(URLDecoder.decode(request.uri.toString(), "UTF-8"));
		if (request.auth == null || !source.canRead()) {
			throw new IOException("Content not available: " + source);
		}
	}

	public String fetch(String filePath) throws Exception {
		if (source == null || !source.equals(new File(filePath))) {
			throw new IOException("Not the requested content: " + filePath);
		}
		byte[] plain = request.auth.decrypt(Files.readAllBytes(source.toPath()));
		File dir = new File(context.getCacheDir(), "content");
		dir.mkdirs();
		File target = new File(dir, source.getName());
		try (FileOutputStream out = new FileOutputStream(target)) {
			out.write(plain);
		}
		return target.getAbsolutePath();
	}
}
