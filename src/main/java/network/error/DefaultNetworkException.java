/*
 * Error with code 0 and the text "null", plus the network-type suffix.
 */
package network.error;

public class DefaultNetworkException extends TypedNetworkException {

	public DefaultNetworkException() {
		super(0, "null");
	}
}
