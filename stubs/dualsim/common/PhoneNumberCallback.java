// Stand-in for the carrier dual-SIM SDK's phone-number callback (dualsim.common.PhoneNumberCallback).
package dualsim.common;

public interface PhoneNumberCallback {
    void onFinish(PhoneGetResult result);
}
