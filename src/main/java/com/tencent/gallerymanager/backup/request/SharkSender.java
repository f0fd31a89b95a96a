/*
 * Turns the asynchronous SharkNetworkManager request calls into blocking calls, plus one
 * pass-through asynchronous variant. Each blocking method wraps the caller's response in a
 * SharkRespData and sends while holding that object's monitor. It then waits on the object until
 * the network callback stores the sequence number, error code and data code and notifies. Because
 * the sending thread keeps the monitor until wait releases it, a callback on another thread cannot
 * notify before the wait begins. Every blocking method then calls reportResult, and SyncWaiter
 * lets another thread end the wait early in the two waiter-aware methods.
 */
package com.tencent.gallerymanager.backup.request;

import androidx.annotation.Nullable;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.tmf.shark.api.a;

import java.util.concurrent.atomic.AtomicBoolean;

public class SharkSender {
    private static final String LOG_TAG = "h";

    /**
     * Lets another thread abort a blocking wait. The flag starts true, and bind clears it once the
     * request has been sent. cancel sets it back and wakes the waiting thread, and the send loops
     * treat a true flag as the signal to stop waiting.
     */
    public static class SyncWaiter {
        private AtomicBoolean waiting = new AtomicBoolean(true);
        private Object waitTarget;

        private void bind(Object target) {
            // Every bind stores the new target before clearing waiting, so a reused waiter
            // always points at the current call.
            waitTarget = target;
            waiting.set(false);
        }

        public void cancel() {
            // Because of the compare-and-set, only a cancel made after bind has any effect, and
            // only the first such cancel notifies. A cancel made before bind finds the flag
            // already true and does nothing.
            if (waiting.compareAndSet(false, true)) {
                if (waitTarget != null) {
                    // notify must be called while holding the target's monitor, otherwise it
                    // throws IllegalMonitorStateException.
                    synchronized (waitTarget) {
                        waitTarget.notify();
                    }
                }
            }
        }

        public boolean isWaiting() {
            return waiting.get();
        }
    }

    /**
     * Returns true when a.b gives -2 for the code, or when a.a gives -220000 or -160000; any other
     * combination returns false.
     */
    public static boolean isRetryableError(int errorCode){
        int retCode = a.b(errorCode);
        if(retCode == -2){
            return true;
        }
        int detailedRetCode = a.a(errorCode);
        if(detailedRetCode == -220000){
            return true;
        }
        if(detailedRetCode == -160000){
            return true;
        }
        return false;
    }

    /**
     * Reports one outcome per response, checked in this order: a nonzero errorCode is sent with
     * second argument 0; otherwise a nonzero sequence with 1; otherwise a missing mRespData with 2
     * and -888888; otherwise 0 and 0. A null respData reports nothing.
     */
    public static void reportResult(SharkRespData respData, int cmd) {
        if (respData != null) {
            if (respData.errorCode != 0) {
                BeaconReporter.reportSharkProtocol(cmd, 0, respData.errorCode);
            } else if (respData.sequence != 0) {
                BeaconReporter.reportSharkProtocol(cmd, 1, respData.sequence);
            } else if(null == respData.mRespData) {
                BeaconReporter.reportSharkProtocol(cmd, 2, -888888);
            }else{
                BeaconReporter.reportSharkProtocol(cmd, 0, 0);
            }
        }
    }

    /**
     * Blocks until the large-request callback fires, then returns mRespData, or null when
     * errorCode is nonzero.
     */
    public static JceStruct sendBigData(int cmd, JceStruct request, JceStruct response) {
        String log = "sendSharkBigData cmd = " + cmd;
        final SharkRespData respData = new SharkRespData(response);
        synchronized (respData) {
            SharkNetworkManager.getInstance().sendLargeRequest(cmd, 0, request, respData.mRespData, new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rspData) {
                    String tag = LOG_TAG;
                    String notifyLog = "sendSharkBigData notify seqNo = " + seqNo + " , cmdId = " + cmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;
                    // The fields are written before the synchronized notify, so the woken thread,
                    // on re-acquiring the same monitor, sees all three values.
                    respData.index = seqNo;
                    respData.errorCode = retCode;
                    respData.sequence = dataRetCode;
                    synchronized (respData) {
                        respData.notify();
                    }
                }
            });
            // The loop ends only when index leaves -1, which the callback sets from seqNo. An
            // interrupt is swallowed and the wait resumes, and a spurious wakeup just retests the
            // condition.
            while (respData.index == -1) {
                try {
                    synchronized (respData) {
                        respData.wait();
                    }
                } catch (InterruptedException e) {

                }
            }
        }
        reportResult(respData, cmd);
        if (respData.errorCode != 0) {
            return null;
        }
        return respData.mRespData;
    }

    /**
     * Same wait as sendBigData, but returns the wrapper even on error, so the caller can read
     * errorCode, sequence and index itself.
     */
    public static SharkRespData sendBigDataEx(int cmd, JceStruct request, JceStruct response) {
        String log = "sendSharkBigDataEx cmd = " + cmd;
        final SharkRespData respData = new SharkRespData(response);
        synchronized (respData) {
            SharkNetworkManager.getInstance().sendLargeRequest(cmd, 0, request, respData.mRespData, new ResponseCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rspData) {
                    String tag = LOG_TAG;
                    String notifyLog = "sendSharkBigData notify seqNo = " + seqNo + " , cmdId = " + cmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;
                    respData.index = seqNo;
                    respData.errorCode = retCode;
                    respData.sequence = dataRetCode;
                    synchronized (respData) {
                        respData.notify();
                    }
                }
            });
            while (respData.index == -1) {
                try {
                    synchronized (respData) {
                        respData.wait();
                    }
                } catch (InterruptedException e) {

                }
            }
        }
        reportResult(respData, cmd);
        return respData;
    }

    /** Returns the filled response object itself (typed as the caller passed it), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends JceStruct> T sendData(int cmd, JceStruct request, T response) {
        // Uses a fixed timeout of 20 * 1000 = 20000 and no waiter, so the call cannot be ended
        // early from another thread.
        return (T) sendDataAndWait(cmd, request, response, 20 * 1000L, null);
    }

    /**
     * Same as sendData but with a caller-chosen timeout and an untyped result.
     */
    public static JceStruct sendDataWithTimeout(int cmd, JceStruct request, JceStruct response, long timeout) {
        return sendDataAndWait(cmd, request, response, timeout, null);
    }

    /**
     * Returns null when errorCode is nonzero. With a waiter, the loop can also end through cancel
     * while index is still -1, and reportResult and the errorCode test then run on whatever the
     * wrapper holds at that moment.
     */
    @Nullable
    public static JceStruct sendDataAndWait(int cmd, JceStruct request, JceStruct response, long timeout, final SyncWaiter waiter) {
        String log = "sendSharkData cmd = " + cmd;
        final SharkRespData respData = new SharkRespData(response);
        synchronized (respData) {
            SharkNetworkManager.getInstance().sendRequestWithTimeout(cmd, 0, request, respData.mRespData, (seqNo, cmdId, retCode, dataRetCode, rspData) -> {
                String notifyLog = "sendSharkData notify seqNo = " + seqNo + " , cmdId = " + cmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;
                respData.index = seqNo;
                respData.errorCode = retCode;
                respData.sequence = dataRetCode;
                synchronized (respData) {
                    respData.notify();
                }
            }, timeout);
            if (waiter != null) {
                // bind runs after the request is issued and while the monitor is still held, so a
                // cancel that follows it wakes this thread's wait on the wrapper.
                waiter.bind(respData);
            }
            while (respData.index == -1) {
                // Checked before every wait, so a cancel that arrived between wakeups ends the
                // loop without waiting again.
                if (waiter != null && waiter.isWaiting()) {
                    break;
                }
                try {
                    synchronized (respData) {
                        respData.wait();
                    }
                } catch (InterruptedException e) {

                }
            }
        }
        reportResult(respData, cmd);
        if (respData.errorCode != 0) {
            return null;
        }
        return respData.mRespData;
    }

    public static void sendDataAsync(int cmd, JceStruct request, JceStruct response, ResponseCallback responseCallback) {
        // Neither blocks nor calls reportResult; the caller's callback receives the raw result
        // directly.
        SharkNetworkManager.getInstance().sendRequest(cmd, 0, request, response, responseCallback);
    }

    /**
     * Fixed timeout of 20000 with no cancellation; the wrapper is returned whatever its error
     * code.
     */
    public static SharkRespData sendDataForResult(int cmd, JceStruct request, JceStruct response) {
        String log = "sendSharkData cmd = " + cmd;
        final SharkRespData respData = new SharkRespData(response);
        synchronized (respData) {
            SharkNetworkManager.getInstance().sendRequestWithTimeout(cmd, 0, request, respData.mRespData,
                    new ResponseCallback() {
                        @Override
                        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rspData) {
                            respData.index = seqNo;
                            respData.errorCode = retCode;
                            respData.sequence = dataRetCode;
                            String tag = LOG_TAG;
                            String notifyLog = "sendSharkData notify seqNo = " + seqNo + " , cmdId = " + cmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;
                            synchronized (respData) {
                                respData.notify();
                            }
                        }
                    }, 20 * 1000L);
            while (respData.index == -1) {
                try {
                    synchronized (respData) {
                        respData.wait();
                    }
                } catch (InterruptedException e) {

                }
            }
        }
        reportResult(respData, cmd);
        String finishLog = "sendSharkData wait finish mSeqNo = " + respData.index;
        return respData;
    }

    /**
     * Waiter-aware like sendDataAndWait, but never null: it returns the wrapper, where a wait
     * ended by cancel before the callback shows index still at -1.
     */
    @Nullable
    public static SharkRespData sendDataWaitable(int cmd, JceStruct request, JceStruct response, long timeout, final SyncWaiter waiter) {
        String log = "sendSharkData cmd = " + cmd;
        final SharkRespData respData = new SharkRespData(response);
        synchronized (respData) {
            SharkNetworkManager.getInstance().sendRequestWithTimeout(cmd, 0, request, respData.mRespData, (seqNo, cmdId, retCode, dataRetCode, rspData) -> {
                String notifyLog = "sendSharkData notify seqNo = " + seqNo + " , cmdId = " + cmdId + " , retCode = " + retCode + " , dataRetCode = " + dataRetCode;
                respData.index = seqNo;
                respData.errorCode = retCode;
                respData.sequence = dataRetCode;
                synchronized (respData) {
                    respData.notify();
                }
            }, timeout);
            if (waiter != null) {
                waiter.bind(respData);
            }
            while (respData.index == -1) {
                if (waiter != null && waiter.isWaiting()) {
                    break;
                }
                try {
                    synchronized (respData) {
                        respData.wait();
                    }
                } catch (InterruptedException e) {

                }
            }
        }
        reportResult(respData, cmd);
        return respData;
    }
}
