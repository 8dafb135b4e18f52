// Stand-in for the platform's unchecked base exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(code.getMessage(), cause);
    }

    public KDException(ErrorCode code, Object... args) {
        super(code.getMessage());
    }
}
