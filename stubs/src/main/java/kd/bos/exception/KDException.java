// Stand-in for the platform's unchecked base exception: its message is the error code's format filled with the arguments.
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

    /** The code's message filled in from the arguments: {0}... placeholders, else %s ones. */
    private static String format(ErrorCode code, Object[] args) {
        String message = code.getMessage();
        return args.length == 0 ? message : message.contains("{0") ? java.text.MessageFormat.format(message, args)
                : String.format(message, args);
    }
}
