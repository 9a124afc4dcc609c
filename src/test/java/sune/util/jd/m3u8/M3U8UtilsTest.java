/*
 * Tests getTSFiles against playlists on a local server. A master playlist names one relative and
 * one absolute nested playlist, and the segment URLs must come out resolved against their own
 * playlist, in order, with the repeated b.ts given once and the query string kept.
 */
package sune.util.jd.m3u8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class M3U8UtilsTest {
	
	@Test
	void listsSegmentsOfNestedPlaylistsInOrderOnce() throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		// Filled after the server starts because the playlists need its port; the handler looks
		// files up on each request.
		HttpServer server = Served.serve(files);
		String root = Served.url(server, "/");
		files.put("/v/master.m3u8", ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nhi/media.m3u8\n" + root + "other.m3u8\n").getBytes());
		files.put("/v/hi/media.m3u8", "#EXTM3U\n#EXTINF:1,\nb.ts\n#EXTINF:1,\na.ts?t=5\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n".getBytes());
		files.put("/other.m3u8", "c.ts\n".getBytes());
		// Its only entry names a playlist the server answers with 404, which must surface as
		// UncheckedIOException.
		files.put("/v/bad.m3u8", "none.m3u8\n".getBytes());
		try {
			assertArrayEquals(new String[] { root + "v/hi/b.ts", root + "v/hi/a.ts?t=5", root + "c.ts" }, M3U8Utils.getTSFiles(root + "v/master.m3u8", null, null));
			assertThrows(UncheckedIOException.class, () -> M3U8Utils.getTSFiles(root + "v/bad.m3u8", null, null));
		} finally {
			server.stop(0);
		}
		// An empty URL must be rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> M3U8Utils.getTSFiles("", null, null));
	}
}
