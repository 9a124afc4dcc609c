/*
 * Test helper that starts a JDK HTTP server on a free loopback port and builds URLs to it; callers
 * must stop it.
 */
package sune.util.jd.m3u8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves the given bytes by path from 127.0.0.1 and answers 404 for any other path.
 */
final class Served {
	
	static HttpServer serve(Map<String, byte[]> files) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (exchange) -> {
			byte[] data = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the 404 with no body. Lookup uses the path without the query,
			// so "/a.ts?t=5" is served from "/a.ts".
			exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
			if(data != null)
				exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		return server;
	}
	
	static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
