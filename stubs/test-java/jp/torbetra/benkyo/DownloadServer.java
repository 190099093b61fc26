/*
 * Stand-in for the voice-pack download servers that DownloadViewController names
 * (dl1 … dl4.download-server.example): a small HTTP server on this machine that serves the files of
 * its folder (stubs/server: public_benkyo_info/v1/snd_6_7.zip, snd_8_9.zip, snd_10_11.zip) and
 * answers 404 for what the folder lacks. start() points the JVM's http.proxyHost/http.proxyPort at it,
 * so the app's requests for those four hosts (absolute URIs, as to a proxy) come here.
 */
package jp.torbetra.benkyo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadServer {
	public static final Path FOLDER = Paths.get("stubs", "server");

	/** Every request URI, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Path folder;
	private final HttpServer server;

	private DownloadServer(Path folder) throws IOException {
		this.folder = folder.toAbsolutePath().normalize();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** Starts a stand-in serving the folder and points the JVM's HTTP proxy setting at it. */
	public static DownloadServer start(Path folder) throws IOException {
		DownloadServer s = new DownloadServer(folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri.toString());
		String host = uri.getHost();
		Path file = folder.resolve("." + uri.getPath()).normalize();
		boolean known = host == null || host.matches("dl[1-4]\\.download-server\\.example");
		if (!known || !file.startsWith(folder) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type",
				file.toString().endsWith(".zip") ? "application/zip" : "application/octet-stream");
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}
}
