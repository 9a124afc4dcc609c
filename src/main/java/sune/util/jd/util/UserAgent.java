/*
 * Holds one fixed desktop Firefox User-Agent string for HTTP requests.
 */
package sune.util.jd.util;

public final class UserAgent {
	
	public static final String MOZILLA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:128.0) Gecko/20100101 Firefox/128.0";
}
