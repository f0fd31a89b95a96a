// Stand-in for the carrier dual-SIM SDK's order check callback (dualsim.common).
package dualsim.common;

public interface CheckOrderCallback {
    void onFinish(OrderCheckResult result);
}
