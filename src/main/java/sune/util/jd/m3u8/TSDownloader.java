/*
 * Fetches segment paths one after another and appends their bytes to a single file, calling
 * overridable hooks for each segment.
 */
package sune.util.jd.m3u8;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;

import sune.util.jd.util.UserAgent;
import sune.util.jd.util.Utils;

public class TSDownloader {
	
	private final String[] files;
	
	public TSDownloader(String... files) {
		if(files == null)
			throw new IllegalArgumentException("[TSDownloader] Given files cannot be null!");
		this.files = files;
	}
	
	/**
	 * With an empty server each path resolves to itself, so the paths must be absolute URLs.
	 */
	public void downloadAll(File file) {
		downloadAll("", UserAgent.MOZILLA, file, null);
	}
	
	public void downloadAll(String server, String userAgent, File file, Map<String, String> headers) {
		if(file == null)
			throw new IllegalArgumentException("[TSDownloader] Folder cannot be null!");
		// An existing file is deleted first so the segments are not appended to old content.
		if(file.exists() && !file.delete())
			throw new IllegalStateException("[TSDownloader] Cannot create specified file!");
		try {
			if(!file.createNewFile())
				throw new IllegalStateException("[TSDownloader] Cannot create specified file!");
		} catch(Exception ex) {}
		String fpath = file.getAbsolutePath();
		try(OutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
			int length = 0;
			byte[] buffer = new byte[8192];
			for(String path : this.files) {
				this.onBegin(path);
				try(InputStream input = Utils.requestStream("GET", URI.create(server).resolve(path).toString(), userAgent, null, null, null, headers)) {
					while((length = input.read(buffer)) != -1) {
						output.write(buffer, 0, length);
						// The buffer is shared and only its first length bytes are valid. The next
						// read overwrites it.
						this.onDownloaded(path, buffer, length);
					}
				} catch(Exception ex) {
					this.onError(path, ex.getLocalizedMessage());
				}
				this.onEnd(path);
			}
		} catch(Exception ex) {
			this.onError(fpath, ex.getLocalizedMessage());
		}
	}
	
	public void onBegin(String path) {
	}
	
	public void onDownloaded(String path, byte[] buffer, int length) {
	}
	
	public void onError(String path, String message) {
	}
	
	public void onEnd(String path) {
	}
	
	public String[] getFiles() {
		return files;
	}
}
