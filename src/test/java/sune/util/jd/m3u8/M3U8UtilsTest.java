package sune.util.jd.m3u8;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UncheckedIOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class M3U8UtilsTest {
	
	@Test
	void listsSegmentsOfNestedPlaylistInOrderOnce() throws Exception {
		HttpServer server = Served.serve(Map.of(
			"/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nmedia.m3u8\n".getBytes(),
			"/media.m3u8", "#EXTM3U\n#EXTINF:1,\nb.ts\n#EXTINF:1,\na.ts?t=5\n#EXTINF:1,\nb.ts\n#EXT-X-ENDLIST\n".getBytes()));
		try {
			assertArrayEquals(new String[] { "b.ts", "a.ts?t=5" }, M3U8Utils.getTSFiles(Served.url(server, "/master.m3u8"), null, null));
			assertThrows(UncheckedIOException.class, () -> M3U8Utils.getTSFiles(Served.url(server, "/none.m3u8"), null, null));
		} finally {
			server.stop(0);
		}
		assertThrows(IllegalArgumentException.class, () -> M3U8Utils.getTSFiles("", null, null));
	}
}
