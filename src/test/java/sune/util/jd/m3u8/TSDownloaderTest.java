/*
 * Checks that downloadAll writes segments in the order given, replacing the file's earlier
 * content, and reports a failing URL through onError while it goes on with the rest.
 */
package sune.util.jd.m3u8;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class TSDownloaderTest {
	
	@Test
	void appendsSegmentsInOrderAndReportsMissingOne(@TempDir Path dir) throws Exception {
		HttpServer server = Served.serve(Map.of("/a.ts", "first".getBytes(), "/b.ts", "second".getBytes()));
		String missing = Served.url(server, "/none.ts");
		File file = dir.resolve("all.ts").toFile();
		Files.writeString(file.toPath(), "old");
		List<String> errors = new ArrayList<>();
		try {
			new TSDownloader(Served.url(server, "/b.ts"), missing, Served.url(server, "/a.ts")) {
				
				@Override
				public void onError(String path, String message) {
					errors.add(path);
				}
			}.downloadAll(file);
		} finally {
			server.stop(0);
		}
		// b.ts was listed first, so its bytes come first; "old" must be gone and the 404 segment
		// adds nothing.
		assertEquals("secondfirst", Files.readString(file.toPath()));
		assertEquals(List.of(missing), errors);
	}
}
