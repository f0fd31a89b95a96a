// Stand-in for the carrier dual-SIM SDK's manual-login view (dualsim.common.IKcLoginViewer); the SDK's login page is not here.
package dualsim.common;

public interface IKcLoginViewer {
}
