// Stand-in for the platform's unchecked base exception: its message is the error code's format filled with the arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(message(code, args), cause);
    }

    public KDException(ErrorCode code, Object... args) {
        super(message(code, args));
    }

    /** The code's message format filled with the arguments, if any. */
    private static String message(ErrorCode code, Object... args) {
        return args.length == 0 ? code.getMessage() : String.format(code.getMessage(), args);
    }
}
