// Stand-in for the auth SDK's expiry error (pelmelix.common.errors.ExpiryException): thrown when a stored expiry value fails its check.
package pelmelix.common.errors;

public class ExpiryException extends RuntimeException {
    public ExpiryException() {
        super("expired");
    }
}
