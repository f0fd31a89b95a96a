// Stand-in for the carrier dual-SIM SDK's phone-number result (dualsim.common.PhoneGetResult): an error code.
package dualsim.common;

public class PhoneGetResult {
    public int errorCode;

    public PhoneGetResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
