// Stand-in for the SD-card scanner SDK's factory (pelmelix tcc).
package pelmelix.common.tcc;

import pelmelix.common.sdcardscanner.BaseSdcardScanner;
import pelmelix.common.sdcardscanner.ScanRuleHolder;

public class SdcardScannerFactory {

    /**
     * @param flags the SDK's scan options; the stand-in walks folders the same way for all
     */
    public static QSdcardScanner getQSdcardScanner(long flags, BaseSdcardScanner.onFoundListener listener,
                                                   ScanRuleHolder rules) {
        return new QSdcardScanner(flags, listener, rules);
    }
}
