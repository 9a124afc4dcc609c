/*
 * Downloads an HLS stream by listing the playlist's segments, writing all of them in order into
 * one temporary .ts file, and then running ffmpeg to copy its streams into the output file.
 * Progress is passed to no-op hooks that callers override: onBegin, then the download hooks for
 * each segment, then the conversion hooks, then onEnd. start does the work on the calling thread.
 * startInThread runs start on a new thread that stop interrupts, and interruption is checked after
 * the listing step and after the download step.
 */
package sune.util.jd.m3u8;

import java.io.File;
import java.net.URL;
import java.util.Map;

import sune.util.jd.util.Commands;
import sune.util.jd.util.FFMpeg;
import sune.util.jd.util.FileDownloader;
import sune.util.jd.util.ProcessManager;
import sune.util.jd.util.UserAgent;
import sune.util.jd.util.Utils;

public class M3U8Downloader implements FileDownloader {
	
	private final URL url;
	private final String userAgent;
	private final String commands;
	private final File output;
	private final File tempFile;
	private final Map<String, String> headers;
	
	/**
	 * Worker thread made by startInThread; null before the first call and after stop.
	 */
	private Thread thread;
	
	public M3U8Downloader(URL url, File output) {
		this(url, output, null, null, null, null);
	}
	
	public M3U8Downloader(URL url, File output, String userAgent) {
		this(url, output, userAgent, null, null, null);
	}
	
	public M3U8Downloader(URL url, File output, String userAgent, File tempTSFile) {
		this(url, output, userAgent, null, tempTSFile, null);
	}
	
	/**
	 * A null user agent becomes the default Mozilla string, and null commands become empty. A null
	 * temp file is replaced by a new randomly named .ts file marked for deletion on JVM exit.
	 * headers may stay null and is passed on unchanged.
	 */
	public M3U8Downloader(URL url, File output, String userAgent, String commands, File tempTSFile, Map<String, String> headers) {
		if(url == null)
			throw new IllegalArgumentException("File URL cannot be null!");
		if(output == null)
			throw new IllegalArgumentException("Output file cannot be null!");
		if(userAgent == null)
			userAgent = UserAgent.MOZILLA;
		if(commands == null)
			commands = "";
		if(tempTSFile == null) {
			try {
				tempTSFile = File.createTempFile("ts-" + Utils.randomUUID(), ".ts");
				tempTSFile.deleteOnExit();
			} catch(Exception ex) {
				throw new IllegalStateException("Cannot create temporary file!");
			}
		}
		this.url = url;
		this.userAgent = userAgent;
		this.commands = commands;
		this.output = output;
		this.tempFile = tempTSFile;
		this.headers = headers;
	}
	
	// Overriding
	public void onBegin() {}
	public void onEnd() {}
	
	// Overriding
	public void onDownloadBegin(String path) {}
	public void onDownloadData(String path, byte[] buffer, int length) {}
	public void onDownloadError(String path, String message) {}
	public void onDownloadEnd(String path) {}
	
	// Overriding
	public void onConversionBegin() {}
	public void onConversionChange(String text) {}
	
	public void onConversionEnd() {}
	
	/**
	 * An earlier thread is interrupted and dropped but not joined before the new one starts.
	 */
	public final Thread startInThread() {
		if(thread != null)
			stop();
		thread = new Thread(() -> start());
		thread.start();
		return thread;
	}
	
	public final void start() {
		onBegin();
		String surl = url.toExternalForm();
		String[] files = M3U8Utils.getTSFiles(surl, userAgent, headers);
		if(Thread.currentThread().isInterrupted())
			return;
		TSDownloader downloader = new TSDownloader(files) {
			
			@Override
			public void onBegin(String path) {
				M3U8Downloader.this.onDownloadBegin(path);
			}
			
			@Override
			public void onDownloaded(String path, byte[] buffer, int length) {
				M3U8Downloader.this.onDownloadData(path, buffer, length);
			}
			
			@Override
			public void onError(String path, String message) {
				M3U8Downloader.this.onDownloadError(path, message);
			}
			
			@Override
			public void onEnd(String path) {
				M3U8Downloader.this.onDownloadEnd(path);
			}
		};
		String server = surl;
		int index;
		if((index = server.lastIndexOf('/')) > -1)
			server = server.substring(0, index + 1);
		downloader.downloadAll(server, userAgent, tempFile, headers);
		if(Thread.currentThread().isInterrupted())
			return;
		
		String tsFile = tempFile.getAbsolutePath();
		String outputFile = output.getAbsolutePath();
		// The extra commands sit between the fixed options and the output path, so ffmpeg reads
		// them as output options.
		new ProcessManager(FFMpeg.ffmpeg().getAbsolutePath(), Commands.from("-i \"" + tsFile + "\" -c copy -bsf:a aac_adtstoasc " + commands + " \"" + outputFile + "\"")) {
			
			public void onBegin() {
				M3U8Downloader.this.onConversionBegin();
			}
			
			public void onChange(String text) {
				M3U8Downloader.this.onConversionChange(text);
			}
			
			public void onEnd() {
				M3U8Downloader.this.onConversionEnd();
			}
			
		}.start();
		// The early returns on interruption above skip this deletion of the temporary file.
		onEnd();
		tempFile.delete();
	}
	
	/**
	 * Only a thread from startInThread is affected; clearing the field means a later startInThread
	 * has nothing to interrupt.
	 */
	public final void stop() {
		if(thread != null) {
			thread.interrupt();
			thread = null;
		}
	}
}
