/*
 * End-to-end tests of M3U8Downloader against a local HTTP server. Before the tests, ffmpeg builds
 * a three-second HLS stream of one-second segments, which is served under /v/ behind a master
 * playlist with one variant. One test checks the hook events, the remuxed output length and the
 * removal of the temporary file. The other starts the same downloader three times while earlier
 * runs are parked inside hooks. ffmpeg and ffprobe must be on the PATH.
 */
package sune.util.jd.m3u8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class M3U8DownloaderTest {
	
	@TempDir
	static Path dir;
	static HttpServer server;
	
	/**
	 * Merges stderr into the captured output and fails with that output as the message when the
	 * exit code is nonzero.
	 */
	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		return output;
	}
	
	@BeforeAll
	static void serveSegments() throws Exception {
		Path media = dir.resolve("media");
		Files.createDirectory(media);
		// Both sources last 3 s, and at 10 fps with a keyframe every 10 frames, -hls_time 1 cuts
		// at each second, giving media0.ts to media2.ts; -hls_list_size 0 keeps all of them in the
		// playlist.
		run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=3", "-f", "lavfi", "-i", "sine=duration=3",
			"-c:v", "libx264", "-g", "10", "-c:a", "aac", "-f", "hls", "-hls_time", "1", "-hls_list_size", "0", media.resolve("media.m3u8").toString());
		Map<String, byte[]> files = new HashMap<>();
		for(File file : media.toFile().listFiles())
			files.put("/v/" + file.getName(), Files.readAllBytes(file.toPath()));
		// The relative variant URI resolves against the master's URL to /v/media.m3u8.
		files.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1000\nv/media.m3u8\n".getBytes());
		server = Served.serve(files);
	}
	
	static double duration(File file) throws Exception {
		// ffprobe prints only the container duration as a number, such as 3.000000.
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()).trim());
	}
	
	@AfterAll
	static void stopServer() {
		server.stop(0);
	}
	
	@Test
	void downloadsAndRemuxesWithHooks() throws Exception {
		// The space in the name and the existing "old" content check that a path with a space and
		// an existing file are both handled, since the output must later probe as 3 s.
		File output = dir.resolve("out put.mp4").toFile(), temp = dir.resolve("temp.ts").toFile();
		Files.writeString(output.toPath(), "old");
		// Synchronized because hooks may be called from other threads; a set, because only which
		// events occurred is checked, not their order or count.
		Set<String> events = Collections.synchronizedSet(new HashSet<>());
		M3U8Downloader downloader = new M3U8Downloader(new URL(Served.url(server, "/master.m3u8")), output, null, "-y", temp, null) {
			
			@Override public void onDownloadBegin(String path) { events.add("begin " + path); }
			@Override public void onDownloadEnd(String path) { events.add("end " + path); }
			@Override public void onConversionBegin() { events.add("conversion begin"); }
			@Override public void onConversionChange(String text) { events.add("conversion change"); }
			@Override public void onConversionEnd() { events.add("conversion end"); }
		};
		downloader.startInThread().join();
		assertEquals(3, duration(output), 0.3);
		String v = Served.url(server, "/v/");
		// Each of the three segments must begin and end once, and ffmpeg must have reported at
		// least one line during conversion.
		assertEquals(Set.of("begin " + v + "media0.ts", "end " + v + "media0.ts", "begin " + v + "media1.ts", "end " + v + "media1.ts", "begin " + v + "media2.ts", "end " + v + "media2.ts",
			"conversion begin", "conversion change", "conversion end"), events);
		assertFalse(temp.exists());
	}
	
	@Test
	void restartStopsTheEarlierJobs() throws Exception {
		File output = dir.resolve("restarted.mp4").toFile();
		AtomicInteger pauses = new AtomicInteger();
		Semaphore paused = new Semaphore(0);
		List<Thread> downloading = Collections.synchronizedList(new ArrayList<>()), converting = Collections.synchronizedList(new ArrayList<>());
		M3U8Downloader downloader = new M3U8Downloader(new URL(Served.url(server, "/master.m3u8")), output) {
			
			// Parks the calling thread until it is interrupted, but only for the first call that
			// finds the counter equal to pause. The first run parks in its first onDownloadBegin
			// and the second parks in onBegin. Each park releases a permit so the main thread can
			// start the next run.
			void pauseAt(int pause) { if(pauses.compareAndSet(pause, pause + 1)) { paused.release(); while(!Thread.currentThread().isInterrupted()) LockSupport.park(); } }
			@Override public void onBegin() { pauseAt(1); }
			@Override public void onDownloadBegin(String path) { pauseAt(0); downloading.add(Thread.currentThread()); }
			@Override public void onConversionBegin() { converting.add(Thread.currentThread()); }
		};
		Thread first = downloader.startInThread();
		// Waits until the first run is parked inside its first download hook.
		paused.acquire();
		Thread second = downloader.startInThread();
		paused.acquire();
		Thread third = downloader.startInThread();
		for(Thread thread : List.of(first, second, third))
			thread.join();
		// The second run never got past onBegin into a download, and only the third run converted,
		// so every join returns only if the restarts interrupted the parked runs.
		assertFalse(downloading.contains(second));
		assertEquals(List.of(third), converting);
		assertEquals(3, duration(output), 0.3);
	}
}
