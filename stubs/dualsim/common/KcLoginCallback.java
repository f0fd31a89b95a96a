// Stand-in for the carrier dual-SIM SDK's manual-login callback (dualsim.common.KcLoginCallback); the SDK's login page is not here.
package dualsim.common;

public interface KcLoginCallback {
}
