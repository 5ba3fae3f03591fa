// Stand-in for SNAP's GPF (SNAP is not served by any registry here): an operator's failure.
package org.esa.snap.core.gpf;

public class OperatorException extends RuntimeException {

    public OperatorException(String message) {
        super(message);
    }

    public OperatorException(Throwable cause) {
        super(cause);
    }
}
