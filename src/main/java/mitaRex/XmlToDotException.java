/*
 * Checked exception that XmlToDot raises when a conversion pipeline, a dot run or the settings
 * file check fails.
 */
package mitaRex;

public class XmlToDotException extends Exception {
    public XmlToDotException(Throwable cause) {
        super(cause);
    }
    public XmlToDotException() {
        super();
    }
    public XmlToDotException(String msg, Throwable cause) {
        super(msg, cause);
    }
    public XmlToDotException(String msg) {
        super(msg);
    }
}
