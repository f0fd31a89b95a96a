// Stand-in for the SD-card scanner SDK's scanner (pelmelix tcc): walks folders with java.io.File.
package pelmelix.common.tcc;

import pelmelix.common.sdcardscanner.BaseSdcardScanner;
import pelmelix.common.sdcardscanner.ScanRule;
import pelmelix.common.sdcardscanner.ScanRuleHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * startScan walks a folder tree on the calling thread. Each file that matches a rule goes to the
 * found listener with the rule's type; the batch listener gets every file's path (filtering is
 * its job), BATCH_SIZE at a time. cancleScan stops the walk at the next file.
 */
public class QSdcardScanner {
    private static final int BATCH_SIZE = 100;

    private final long flags;
    private final BaseSdcardScanner.onFoundListener listener;
    private final ScanRuleHolder rules;
    private BaseSdcardScanner.onBatchFoundListener batchListener;
    private volatile boolean cancelled;
    private final List<String> batch = new ArrayList<>();

    QSdcardScanner(long flags, BaseSdcardScanner.onFoundListener listener, ScanRuleHolder rules) {
        this.flags = flags;
        this.listener = listener;
        this.rules = rules;
    }

    public void setBatchListener(BaseSdcardScanner.onBatchFoundListener batchListener) {
        this.batchListener = batchListener;
    }

    public void startScan(String path) {
        cancelled = false;
        if (path == null) {
            return;
        }
        walk(new File(path));
        flushBatch();
    }

    public void cancleScan() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        batch.clear();
    }

    private void walk(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (cancelled) {
                return;
            }
            if (child.isDirectory()) {
                if (!skipped(child.getName())) {
                    walk(child);
                }
            } else {
                onFile(child);
            }
        }
    }

    private boolean skipped(String dirName) {
        if (rules != null) {
            for (ScanRule rule : rules.rules) {
                if (rule.skips(dirName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onFile(File file) {
        String path = file.getAbsolutePath();
        if (listener != null) {
            if (rules == null || rules.rules.isEmpty()) {
                listener.onFound(0, new QFile(path));
            } else {
                for (ScanRule rule : rules.rules) {
                    if (rule.matches(file.getName())) {
                        listener.onFound(rule.type, new QFile(path));
                        break;
                    }
                }
            }
        }
        if (batchListener != null) {
            batch.add(path);
            if (batch.size() >= BATCH_SIZE) {
                flushBatch();
            }
        }
    }

    private void flushBatch() {
        if (batchListener != null && !batch.isEmpty()) {
            String[] paths = batch.toArray(new String[0]);
            batch.clear();
            batchListener.onFound(paths);
        }
    }
}
