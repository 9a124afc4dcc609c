package sune.util.jd.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Scanner;

/**
 * Runs a program to its end and reports each line it prints, on standard output or error,
 * through the on* hooks, which do nothing unless overridden.
 */
public class ProcessManager {
	
	private final String[] command;
	
	public ProcessManager(String program, String[] args) {
		command = new String[args.length + 1];
		command[0] = program;
		System.arraycopy(args, 0, command, 1, args.length);
	}
	
	public void onBegin() {}
	public void onChange(String text) {}
	public void onEnd() {}
	
	/**
	 * Returns once the program has exited; an interrupt of the calling thread destroys it.
	 */
	public void start() {
		onBegin();
		Process process;
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getOutputStream().close();
		} catch(IOException ex) {
			throw new UncheckedIOException(ex);
		}
		Thread reader = new Thread(() -> {
			try(Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("[\r\n]+")) {
				while(scanner.hasNext())
					onChange(scanner.next());
			}
		});
		reader.start();
		try {
			process.waitFor();
			reader.join();
		} catch(InterruptedException ex) {
			process.destroy();
		}
		onEnd();
	}
}
