/*
 * A download job that runs on the caller's thread or its own, and can be stopped.
 */
package sune.util.jd.util;

public interface FileDownloader {
	
	void start();
	Thread startInThread();
	void stop();
}
