/*
 * Keeps a record for each request sequence number from the time it is pending until it finishes,
 * then turns the collected codes into one report to the SharkListener. The recordPending methods
 * create the record. setCallerTag, recordCompletion, recordResponse and recordPackets fill it in
 * by sequence number. finishRequest or finish removes it, maps its codes and reports. Methods that
 * find no record do nothing, so calls after the finish are ignored. A foreground listener marks
 * every stored record as timed out, which changes how finishRequest maps some server codes. A
 * separate byte-keyed table of error codes is kept alongside.
 */
package shark.impl;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RequestManager {
    /**
     * Records keyed by sequence number, with a capacity of 200. Every read and write is
     * synchronized on the cache object, including the foreground listener's walk.
     */
    private RequestCache<Integer, RequestRecord> requestCache = new RequestCache<Integer, RequestRecord>(200);
    /**
     * Maps sequence number to command id, but only for records created with the lazy flag.
     * hasPending reads nothing but its size.
     */
    private SparseIntArray pendingIds = new SparseIntArray();
    private com.tencent.tmf.shark.api.SharkListener listener = null;
    private PowerManager powerManager = null;

    /**
     * getErrorCode returns -1 for a key that was never put or has been removed.
     */
    private SparseIntArray errorCodes = new SparseIntArray();

    public RequestManager(com.tencent.tmf.shark.api.SharkListener listener, SharkImpl init) {
        this.listener = listener;
        try {
            this.powerManager = (PowerManager) com.tencent.tmf.shark.api.SharkContext.getContext().getSystemService(
                    Context.POWER_SERVICE);
        } catch (Throwable e) {
        }

        // On each return to the foreground, every record still in the cache is flagged timedOut.
        // The loop runs over a snapshot while holding the cache lock.
        AppState.getInstance().addListener(new AppState.ForegroundListener() {
            @Override
            public void onForeground() {
                synchronized (requestCache) {
                    if (requestCache.size() <= 0)
                        return;
                    Set<Map.Entry<Integer, RequestRecord>> entries = requestCache.snapshot().entrySet();
                    Iterator<Map.Entry<Integer, RequestRecord>>
                            iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        RequestRecord requestRecord = (RequestRecord) ((Map.Entry) iterator
                                .next()).getValue();
                        requestRecord.timedOut = true;
                    }
                }
            }
        });
    }

    public boolean hasPending() {
        synchronized (this.pendingIds) {
            return this.pendingIds.size() > 0;
        }
    }

    public void removeErrorCode(byte errorCode) {
        synchronized (this.errorCodes) {
            this.errorCodes.delete(errorCode);
        }
    }

    /**
     * SparseIntArray.append falls back to a normal put when the key is not larger than all present
     * keys, so an existing key gets the new value.
     */
    public void putErrorCode(byte errorCode, int value) {
        synchronized (this.errorCodes) {
            this.errorCodes.append(errorCode, value);
        }
    }

    /**
     * Creates a record that is reported on finish and not added to pendingIds.
     */
    public void recordPending(int seqNo, int cmdId, long pendingTime, String flag) {
        recordPendingFlags(seqNo, cmdId, pendingTime, flag, false, false);
    }

    /**
     * The fifth argument becomes the record's noReport flag and the sixth decides whether the
     * sequence number is tracked in pendingIds.
     */
    public void recordPendingFlags(int seqNo, int cmdId, long pendingTime, String flag, boolean notReport, boolean notHurry) {
        recordPendingFull(seqNo, cmdId, pendingTime, flag, notReport, notHurry, null);
    }

    public void recordPendingFull(int seqNo, int cmdId, long pendingTime, String flag,
                                  boolean addHurry, boolean lazyMode, String subId) {
        RequestRecord requestRecord = new RequestRecord();
        // callerTag starts as "" but is overwritten here, with null when no subId is given;
        // finishRequest treats null and "" alike.
        requestRecord.callerTag = subId;
        requestRecord.noReport = addHurry;
        if (this.powerManager != null) {
            try {
                this.powerManager.isScreenOn();
            } catch (Throwable th) {
            }
        }

        synchronized (requestCache) {
            // A second record for the same sequence number replaces the first one and its
            // collected flags.
            this.requestCache.put(Integer.valueOf(seqNo), requestRecord);
        }
        if (lazyMode) {
            synchronized (this.pendingIds) {
                this.pendingIds.append(seqNo, cmdId);
            }
        }
    }

    /**
     * Finds the record by ipcSeq; if there is none, the tag is dropped.
     */
    public void setCallerTag(int cmdId, int ipcSeq, String callerTag) {
        RequestRecord requestRecord = null;
        synchronized (requestCache) {
            requestRecord = requestCache.get(ipcSeq);
        }

        if (requestRecord != null) {
            requestRecord.callerTag = callerTag;
        }
    }

    public void recordCompletion(String tag, int ret, int ipcSeq,
                                 int errKey, int errCode) {
        recordCompletionDetail(tag, ret, ipcSeq, errKey, errCode, null);
    }

    /**
     * Marks bit errKey in the record's flags and stores errCode in one of three fields: errorCode
     * for key 41, netErrorCode for key 52, serverCode otherwise. Example: errKey 52 with errCode
     * -5 sets bit 52 and netErrorCode -5. A negative errKey makes BitSet.set throw
     * IndexOutOfBoundsException.
     */
    public void recordCompletionDetail(String tag, int ret, int ipcSeq,
                                       int errKey, int errCode, String detail) {
        RequestRecord requestRecord = null;

        synchronized (requestCache) {
            requestRecord = requestCache.get(ipcSeq);
        }

        if (requestRecord == null) {
            return;
        }

        requestRecord.retCode = ret;
        if (detail != null) {
            requestRecord.apiName = detail;
        }

        requestRecord.flags.set(errKey, true);
        if (errKey == 41) {
            requestRecord.errorCode = errCode;
        } else if (errKey == 52) {
            requestRecord.netErrorCode = errCode;
        } else {
            requestRecord.serverCode = errCode;
        }
        requestRecord.completeTime = System.currentTimeMillis();
    }

    public void recordResponse(String tag, int ret, int ipcSeq,
                               PayloadItem payloadItem, int errKey) {
        recordResponseDetail(tag, ret, ipcSeq, payloadItem, errKey, 0, null);
    }

    /**
     * Works like recordCompletionDetail, but key 33 also goes to errorCode and detail goes to
     * extraMsg. Keys 41 and 33 are passed to onServerCode and key 52 to onNetCode; other keys only
     * set serverCode.
     */
    public void recordResponseDetail(String tag, int ret, int ipcSeq,
                                     PayloadItem payloadItem, int errKey, int netRet, String detail) {
        RequestRecord requestRecord = null;

        synchronized (requestCache) {
            requestRecord = requestCache.get(ipcSeq);
        }

        if (requestRecord == null) {
            return;
        }

        requestRecord.retCode = ret;
        requestRecord.flags.set(errKey, true);

        if (detail != null) {
            requestRecord.extraMsg = detail;
        }

        if (errKey == 41 || errKey == 33) {
            requestRecord.errorCode = netRet;
            if (this.listener != null) {
                this.listener.onServerCode(ret, netRet);
            }
        } else if (errKey == 52) {
            requestRecord.netErrorCode = netRet;
            if (this.listener != null) {
                this.listener.onNetCode(ret, netRet);
            }
        } else {
            requestRecord.serverCode = netRet;
        }
        requestRecord.completeTime = System.currentTimeMillis();
    }

    /**
     * Records each non-null payload item under its own sequence number, with the item's cmd as the
     * return code. When index is positive, the detail reads index/size, for example "2/3" for
     * index 2 of three packets; size counts null items too.
     */
    public void recordPackets(String tag, int errKey, SharkNetwork.Request2 request,
                              int netRet, int index) {
        if (request == null)
            return;
        if (request.packets != null && request.packets.size() > 0) {
            int size = request.packets.size();
            Iterator<PayloadItem> it = request.packets.iterator();
            while (it.hasNext()) {
                PayloadItem payloadItem = it.next();
                if (payloadItem == null) {
                    continue;
                }
                String detail = null;
                if (index > 0) {
                    detail = String.format("%d/%d", new Object[]{index, size});
                }
                recordResponseDetail(tag, payloadItem.cmd, payloadItem.seqNo, payloadItem, errKey, netRet, detail);
            }
        }
    }

    /**
     * Returns false when no record exists. Otherwise it removes the record, maps the server code,
     * reports it and returns whether bit 50 was ever set.
     */
    public boolean finishRequest(int seqNo, boolean reportFailure) {
        RequestRecord remove = null;
        synchronized (requestCache) {
            remove = requestCache.get(seqNo);
        }

        if (remove == null) {
            return false;
        }
        synchronized (requestCache) {
            requestCache.remove(seqNo);
        }
        synchronized (this.pendingIds) {
            this.pendingIds.delete(seqNo);
        }

        boolean sent = remove.flags.get(50);
        remove.flags.get(51);
        boolean http = remove.flags.get(36);
        int serverCode = remove.serverCode;
        if (serverCode != 0) {
            if (http) {
                // Any nonzero server code is replaced by -2700 when bit 36 is set.
                serverCode = -2700;
            } else {
                // codes of this category get a separate range once the app went to the foreground
                int category = com.tencent.tmf.shark.api.ErrorCode.getCategory(serverCode);
                // Example: if getCategory gives -50000 for -50012 and the record timed out, the
                // result is -50012 + 50000 - 550000 = -550012.
                if (category == -50000 && remove.timedOut) {
                    serverCode = (serverCode - category) - 550000;
                }
            }
        }

        if (this.listener != null && !remove.noReport) {
            int retCode = remove.retCode;
            // Codes between 10000 and 20000 are shifted down, so 10794 becomes 794 and is then
            // excluded by the next check.
            if (retCode > 10000 && retCode < 20000) {
                retCode -= 10000;
            }
            if (!(retCode == 999 || retCode == 794 || retCode == 797 || retCode == 782)) {
                // A zero server code is always reported; a nonzero one only when reportFailure is
                // true. A non-empty caller tag picks reportWithTag.
                if (serverCode == 0) {
                    if (!TextUtils.isEmpty(remove.callerTag)) {
                        this.listener.reportWithTag(retCode, remove.callerTag, serverCode);
                    } else {
                        this.listener.report(retCode, serverCode);
                    }
                } else if (reportFailure) {
                    if (!TextUtils.isEmpty(remove.callerTag)) {
                        this.listener.reportWithTag(retCode, remove.callerTag, serverCode);
                    } else {
                        this.listener.report(retCode, serverCode);
                    }
                }
            }
        }
        return sent;
    }

    public int getErrorCode(byte key) {
        synchronized (this.errorCodes) {
            return this.errorCodes.get(key, -1);
        }
    }

    /**
     * Finishes the record and also reports failures.
     */
    public boolean finish(int seqNo) {
        return finishRequest(seqNo, true);
    }

    /**
     * One request's state: flags holds one bit for each errKey seen, and the code fields hold the
     * last code recorded for each kind of key.
     */
    private static class RequestRecord {
        public int errorCode;
        public int netErrorCode;
        public long completeTime;
        public String extraMsg;
        public String apiName;
        public BitSet flags;
        public int retCode;
        public String callerTag;
        public boolean timedOut;
        public int serverCode;
        public boolean noReport;

        private RequestRecord() {
            this.flags = new BitSet();
            this.retCode = 0;
            this.callerTag = "";
            this.timedOut = false;
            this.serverCode = 0;
            System.currentTimeMillis();
            System.currentTimeMillis();
            this.noReport = false;
        }
    }
}
