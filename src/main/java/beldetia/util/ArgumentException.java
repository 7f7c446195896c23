package beldetia.util;

/**
 * Thrown when the command line arguments are wrong.
 */
public class ArgumentException extends Exception {
    public ArgumentException(String message) {
        super(message);
    }
}
