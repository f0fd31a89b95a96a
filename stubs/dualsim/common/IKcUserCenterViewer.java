// Stand-in for the carrier dual-SIM SDK's user-center view (dualsim.common.IKcUserCenterViewer); the SDK's page is not here.
package dualsim.common;

public interface IKcUserCenterViewer {
}
