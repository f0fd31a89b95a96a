// Stand-in for the SD-card scanner SDK's listener contracts (pelmelix sdcardscanner).
package pelmelix.common.sdcardscanner;

import pelmelix.common.tcc.QFile;

public abstract class BaseSdcardScanner {

    /** One call per file that matches a rule; type is the rule's type. */
    public interface onFoundListener {
        void onFound(int type, QFile file);
    }

    /** Paths found, handed over in batches. */
    public interface onBatchFoundListener {
        void onFound(String[] paths);
    }
}
