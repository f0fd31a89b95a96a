/*
 * Passes the code and message to NetworkException unchanged and adds no state.
 */
package network.error;

public class TypedNetworkException extends NetworkException {

	public TypedNetworkException(int err, String errStr) {
		super(err, errStr);
	}
}
