package beldetia.clustering;

/**
 * Thrown when no valid licence key allows the requested work.
 */
public class InvalidLicenseKeyException extends Exception {
    public InvalidLicenseKeyException(String message) {
        super(message);
    }
}
