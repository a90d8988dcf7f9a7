package app.xml.translation;

/**
 * Indicates a document that can't be read or loaded.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
