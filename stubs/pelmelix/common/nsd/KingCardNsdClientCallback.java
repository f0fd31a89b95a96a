// Stand-in for the carrier dual-SIM SDK's gateway (NSD) carrier-card check callback (pelmelix.common.nsd.KingCardNsdClientCallback).
package pelmelix.common.nsd;

public interface KingCardNsdClientCallback {
}
