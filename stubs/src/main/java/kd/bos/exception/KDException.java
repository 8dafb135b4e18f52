// Stand-in for the platform's unchecked base exception.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private ErrorCode errorCode;

    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
    }

    public KDException(ErrorCode code, Object... args) {
        super(format(code, args));
        this.errorCode = code;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /** The code's message with {0}... filled in from the arguments. */
    private static String format(ErrorCode code, Object[] args) {
        return args.length == 0 ? code.getMessage() : java.text.MessageFormat.format(code.getMessage(), args);
    }
}
