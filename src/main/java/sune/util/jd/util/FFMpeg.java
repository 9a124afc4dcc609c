/*
 * Locates the ffmpeg program by checking each PATH folder in order and returning the first
 * executable file found there.
 */
package sune.util.jd.util;

import java.io.File;

public final class FFMpeg {
	
	public static File ffmpeg() {
		String name = System.getProperty("os.name").startsWith("Windows") ? "ffmpeg.exe" : "ffmpeg";
		for(String folder : System.getenv("PATH").split(File.pathSeparator)) {
			File file = new File(folder, name);
			if(file.canExecute())
				return file;
		}
		throw new IllegalStateException("ffmpeg was not found on the PATH!");
	}
}
