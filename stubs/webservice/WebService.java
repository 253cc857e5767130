// A small working replacement of the app's web service: it serves the files of a folder
// (webservice/files: the API version, the site list and the sites' sample pages) over HTTP on
// this machine, gzipped when the request accepts gzip.
// Run: java stubs/webservice/WebService.java [port] [folder]
package webservice;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

public class WebService {
	public static final int PORT = 8642;
	public static final File FILES = new File("stubs/webservice/files");

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type",
					file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/json");
			String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
			if (accepted != null && accepted.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
					gzip.write(body);
				}
				body = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File folder = args.length > 1 ? new File(args[1]) : FILES;
		start(port, folder);
		System.out.println("Serving " + folder + " on http://localhost:" + port + "/");
	}
}
