/*
 * Small helpers for random identifiers, file extensions taken from URLs, and HTTP requests.
 * requestStream sets the method, the User-Agent and the optional Cookie, Referer and extra
 * headers, writes an optional UTF-8 body, and returns the response stream. request reads that
 * stream to its end as UTF-8 text into a Response and rethrows I/O failures as
 * UncheckedIOException.
 */
package sune.util.jd.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class Utils {
	
	public static final class Response {
		
		public final String result;
		
		Response(String result) {
			this.result = result;
		}
	}
	
	public static String randomUUID() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * The extension after the last dot, with any query string left out.
	 */
	public static String getFileType(String path) {
		int index;
		// Cutting at the first '?' keeps dots in a query from being read as the extension:
		// "a/b.ts?x=1.2" becomes "a/b.ts", which gives "ts"; a path without a dot gives an empty
		// string.
		if((index = path.indexOf('?')) > -1)
			path = path.substring(0, index);
		return (index = path.lastIndexOf('.')) > -1 ? path.substring(index + 1) : "";
	}
	
	public static InputStream requestStream(String method, String url, String userAgent, String body, String cookies, String referer, Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("User-Agent", userAgent);
		if(cookies != null)
			connection.setRequestProperty("Cookie", cookies);
		if(referer != null)
			connection.setRequestProperty("Referer", referer);
		// These are applied after Cookie and Referer, so an entry with the same name in headers
		// replaces them.
		if(headers != null)
			headers.forEach(connection::setRequestProperty);
		if(body != null) {
			// Output has to be enabled before getOutputStream, and the try closes the stream so
			// the body is sent before the response is read.
			connection.setDoOutput(true);
			try(OutputStream output = connection.getOutputStream()) {
				output.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// For an HTTP error status, HttpURLConnection throws an IOException here instead of
		// returning the error body.
		return connection.getInputStream();
	}
	
	public static Response request(String method, String url, String userAgent, String body, String cookies, String referer, Map<String, String> headers) {
		try(InputStream input = requestStream(method, url, userAgent, body, cookies, referer, headers)) {
			return new Response(new String(input.readAllBytes(), StandardCharsets.UTF_8));
		} catch(IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
