/*
 * Fetches a playlist and returns its segment URIs in order of appearance, expanding nested .m3u8
 * entries by recursion.
 */
package sune.util.jd.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import sune.util.jd.util.Utils;

public class M3U8Utils {
	
	public static String[] getTSFiles(String url, String userAgent, Map<String, String> headers) {
		if(url == null || url.isEmpty())
			throw new IllegalArgumentException("URL cannot be null nor empty!");
		String content = Utils.request("GET", url, userAgent, null, null, null, headers).result;
		URL baseurl = null;
		try {
			// A malformed URL leaves baseurl null, so nested playlist lines must then be absolute
			// for new URL below.
			baseurl = new URL(url);
		} catch(Exception ex) {
		}
		// LinkedHashSet keeps the first-seen order and drops repeated entries.
		Set<String> files = new LinkedHashSet<String>();
		try(BufferedReader reader = new BufferedReader(new StringReader(content))) {
			String line;
			while((line = reader.readLine()) != null) {
				// Blank lines and tags such as #EXTINF are skipped, and types other than ts and
				// m3u8 fall through the switch.
				if(line.isEmpty() || line.startsWith("#"))
					continue;
				switch(Utils.getFileType(line)) {
					case "ts":
						// Top-level segments are kept as written and resolved later against the
						// server base, while nested ones are made absolute against their own
						// playlist URL.
						files.add(line);
						break;
					case "m3u8":
						URL playlist = new URL(baseurl, line);
						for(String file : getTSFiles(playlist.toString(), userAgent, headers)) {
							files.add(new URL(playlist, file).toString());
						}
						break;
				}
			}
		} catch(IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return files.toArray(new String[files.size()]);
	}
}
