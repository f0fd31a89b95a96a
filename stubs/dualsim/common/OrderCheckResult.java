// Stand-in for the carrier dual-SIM SDK's order check result (dualsim.common): only the members the app reads.
package dualsim.common;

/** The answer of a King Card order check: errorCode 0 means the check ran and isKingCard holds. */
public class OrderCheckResult {
    public boolean isKingCard;
    public int errorCode;
    public int subErrCode;

    public OrderCheckResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTraceInfo() {
        return "";
    }
}
