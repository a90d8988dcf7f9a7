package hfsm;

/**
 * Indicates problems during state evaluation or transition.
 *
 */
public class StateException extends Exception {

    /**
     * Creates a new instance of <code>StateException</code> with the given detail message.
     */
    public StateException(String msg) {
        super(msg);
    }

    public StateException() {
    }

    public StateException(Throwable cause) {
        super(cause);
    }

    public StateException(String message, Throwable cause) {
        super(message, cause);
    }
}
