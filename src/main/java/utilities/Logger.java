package utilities;

/**
 * Logger writing each message as a line to standard output.
 */
public class Logger {

	public void logInfo(String message) {
		System.out.println(message);
	}
}
