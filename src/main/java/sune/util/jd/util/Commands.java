package sune.util.jd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Commands {
	
	private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|[^ ]+");
	
	/**
	 * Splits at spaces; a double-quoted part stays one argument, without its quotes.
	 */
	public static String[] from(String command) {
		List<String> args = new ArrayList<>();
		Matcher matcher = ARGUMENT.matcher(command);
		while(matcher.find())
			args.add(matcher.group(1) != null ? matcher.group(1) : matcher.group());
		return args.toArray(new String[args.size()]);
	}
}
