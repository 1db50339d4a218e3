// Stand-in for javax.comm.UnsupportedCommOperationException: a port refused a setting.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
