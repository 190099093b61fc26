/*
 * Stand-in for the voice-pack download servers that DownloadViewController names
 * (dl1 … dl4.download-server.example): a small HTTPS server on this machine that serves the files of
 * its folder (stubs/server: public_benkyo_info/v1/snd_6_7.zip, snd_8_9.zip, snd_10_11.zip) and
 * answers 404 for what the folder lacks. Its key and certificate, for those four host names, are made
 * at start with the JDK's keytool, and the JVM's HTTPS connections trust that certificate from then on.
 * start() points the JVM's https.proxyHost/https.proxyPort at a small proxy in front of it, so the
 * app's requests for those four hosts come here through a CONNECT tunnel.
 */
package jp.torbetra.benkyo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class DownloadServer {
	public static final Path FOLDER = Paths.get("stubs", "server");
	private static final String HOSTS = "dl[1-4]\\.download-server\\.example";

	/** Every request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final Path folder;
	private final HttpsServer server;
	private final ServerSocket proxy;

	private DownloadServer(Path folder) throws Exception {
		this.folder = folder.toAbsolutePath().normalize();
		SSLContext tls = tls();
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::answer);
		server.start();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::accept);
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts a stand-in serving the folder and points the JVM's HTTPS proxy setting at it. */
	public static DownloadServer start(Path folder) throws Exception {
		DownloadServer s = new DownloadServer(folder);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.port()));
		return s;
	}

	/** The proxy's port. */
	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
		}
		server.stop(0);
	}

	/** A key and self-signed certificate for the four hosts, made by keytool; trusted by the same context. */
	private static SSLContext tls() throws Exception {
		Path store = Files.createTempDirectory("dl").resolve("stand-in.p12");
		String pass = "stand-in";
		Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", pass,
				"-alias", "dl", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=dl1.download-server.example", "-ext", "SAN=dns:dl1.download-server.example,"
						+ "dns:dl2.download-server.example,dns:dl3.download-server.example,dns:dl4.download-server.example")
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool could not make the stand-in's certificate");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, pass.toCharArray());
		}
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(keys, pass.toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		return tls;
	}

	private void accept() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				Thread tunnel = new Thread(() -> tunnel(client));
				tunnel.setDaemon(true);
				tunnel.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Takes a CONNECT to one of the four hosts and relays the bytes both ways to the HTTPS server. */
	private void tunnel(Socket client) {
		try (Socket app = client;
				Socket https = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
			InputStream in = app.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.write(b);
			}
			OutputStream out = app.getOutputStream();
			if (!head.toString(StandardCharsets.ISO_8859_1).matches("(?s)CONNECT " + HOSTS + ":443 .*")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			Thread up = new Thread(() -> relay(in, https));
			up.setDaemon(true);
			up.start();
			relay(https.getInputStream(), app);
		} catch (IOException e) {
		}
	}

	private static void relay(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		requests.add("https://" + host + path);
		Path file = folder.resolve("." + path).normalize();
		boolean known = host != null && host.matches(HOSTS + "(:443)?");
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
