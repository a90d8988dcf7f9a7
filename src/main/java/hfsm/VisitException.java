/*
 * Checked exception thrown from visitor callbacks. SimpleState.accept wraps it in a
 * StateException, and HfsmBuilder uses it to wrap failures while building the tree.
 */
package hfsm;

public class VisitException extends Exception {

    public VisitException(Throwable cause) {
        super(cause);
    }

    public VisitException() {
    }

    public VisitException(String message, Throwable cause) {
        super(message, cause);
    }

    public VisitException(String message) {
        super(message);
    }
}
