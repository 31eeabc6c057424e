/*
 * Stand-in for the vendor's update server (the address Help > Check for Updates reads). It serves
 * one static file, whose text is the latest version line, at /latest on 127.0.0.1.
 * Start it with:  java stubs/updateserver/UpdateServer.java [port] [file]
 * (defaults: 8765 and stubs/updateserver/latest) and start the program with
 * -Dselrarex.update.url=http://127.0.0.1:8765/latest
 */
package updateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

	private final HttpServer server;

	/**
	 * Serves the file at /latest on 127.0.0.1; port 0 takes any free port.
	 */
	public UpdateServer(int port, final Path file) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/latest", exchange -> {
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** @return the address to give in selrarex.update.url */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/latest";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/updateserver/latest");
		UpdateServer server = new UpdateServer(port, file);
		System.out.println("Serving " + file + " at " + server.getUrl());
	}
}
