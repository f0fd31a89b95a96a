/*
 * Pulls conch tasks for one command id and turns each decoded conch into a GalroDorCallback event.
 * pullConchs sends a type-11 request whose reply reaches the shared PullListener; onFinish passes
 * failures straight to the callback and hands SCPullConchs replies to handlePullResult, which
 * walks every task's conchs into dispatchCmdResult. Command id 200 is a soft update reported
 * through onSoftUpdate with a decoded SoftUpdateInfo, while other ids go to onCmdResult with a
 * list of string params. Decode failures become 1005, and empty or unexpected replies become 1006.
 */
package com.tencent.gallerymanager.galrodor.pull;

import MConch.CSPullConchs;
import MConch.Conch;
import MConch.ConchTask;
import MConch.NewCommonConchArgs;
import MConch.SCPullConchs;
import MConch.SoftUpdateInfo;

import android.content.Context;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pulls conchs with request type 11 and reports each outcome to the GalroDorCallback given at
 * construction.
 */
public class GalroDorPuller implements GalroDorService {

    private static final String TAG = "a";
    /**
     * Created once in the constructor and reused for every pull, so replies to overlapping pulls
     * all land in the same handler.
     */
    private ResponseCallback listener;
    private GalroDorCallback callback;

    private final class PullListener implements ResponseCallback {

        /**
         * A nonzero retCode is a transport failure passed through unchanged and routed by the
         * pulled cmdId; a success whose body is not an SCPullConchs is reported as 1006 through
         * onCmdResult even when cmdId is 200.
         */
        @Override
        public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct rsp) {
            String tag = TAG;
            String msg = "seqNo = " + seqNo + " cmdId = " + cmdId + " retCode = " + retCode + " dataRetCode = " + dataRetCode;
            if (retCode == 0) {
                tag = TAG;
                if (rsp instanceof SCPullConchs) {
                    tag = TAG;
                    handlePullResult(cmdId, (SCPullConchs) rsp);
                    return;
                }
                tag = TAG;
                if (callback != null) {
                    callback.onCmdResult(cmdId, null, 1006, null, 0L, 0L, false);
                    return;
                } else {
                    return;
                }
            }
            tag = TAG;
            msg = "PullGalroDorListener retCode = " + retCode;
            if (callback != null) {
                if (cmdId == 200) {
                    callback.onSoftUpdate(cmdId, null, retCode, null, 0L, 0L, false);
                } else {
                    callback.onCmdResult(cmdId, null, retCode, null, 0L, 0L, false);
                }
            }
        }
    }

    public GalroDorPuller(Context context, GalroDorCallback callback) {
        this.callback = callback;
        this.listener = new PullListener();
    }

    @Override
    public void pullConchs(int cmdId) {
        CSPullConchs csPullConchs = new CSPullConchs();
        csPullConchs.cmdId = cmdId;
        SCPullConchs scPullConchs = new SCPullConchs();
        // pullConchs returns nothing; results come back only through the listener and then the
        // callback.
        SharkNetworkManager.getInstance().sendRequest(11, cmdId, csPullConchs, scPullConchs, this.listener);
    }

    /**
     * Server result 0 with a non-empty task list is the only case that reaches per-conch dispatch;
     * result 0 with a null or empty list yields 1006, and any other result is translated by
     * mapErrorCode.
     */
    private void handlePullResult(int cmdId, SCPullConchs retStruct) {
        String tag = TAG;
        String msg = "cmdId = " + cmdId;
        tag = TAG;
        if (retStruct.result == 0) {
            tag = TAG;
            List<ConchTask> conchTaskList = retStruct.conchTaskList;
            if (conchTaskList != null && conchTaskList.size() > 0) {
                handleConchTasks(cmdId, conchTaskList);
            } else if (this.callback != null) {
                tag = TAG;
                if (cmdId == 200) {
                    this.callback.onSoftUpdate(cmdId, null, 1006, null, 0L, 0L, false);
                    return;
                } else {
                    this.callback.onCmdResult(cmdId, null, 1006, null, 0L, 0L, false);
                    return;
                }
            }
        } else {
            tag = TAG;
            msg = "retStruct.result == " + retStruct.result;
            if (this.callback != null) {
                if (cmdId == 200) {
                    this.callback.onSoftUpdate(cmdId, null, mapErrorCode(retStruct.result), null, 0L, 0L, false);
                } else {
                    this.callback.onCmdResult(cmdId, null, mapErrorCode(retStruct.result), null, 0L, 0L, false);
                }
            }
        }
    }

    /**
     * Translates the server's negative pull codes into the callback's 1001 to 1005 range, e.g.
     * -10002 gives 1003; any code not listed, such as -1, gives 1005.
     */
    private int mapErrorCode(int pullResult) {
        switch (pullResult) {
            case 0:
                return 0;
            case -10003:
                return 1004;
            case -10002:
                return 1003;
            case -10001:
                return 1002;
            case -10000:
                return 1001;
            default:
                return 1005;
        }
    }

    /**
     * The pulled cmdId is only logged here, and each conch is dispatched under its own cmdId, so
     * one pull can yield events for several commands. Null tasks, tasks without conchs and null
     * conchs are skipped without any callback, so a reply whose tasks are all empty produces no
     * event.
     */
    private void handleConchTasks(int cmdId, List<ConchTask> conchTaskList) {
        String tag = TAG;
        String msg = "handleResult() conchTaskList.mSize = " + conchTaskList.size();
        for (ConchTask task : conchTaskList) {
            if (task != null) {
                tag = TAG;
                msg = "task.taskId = " + task.taskId;
                tag = TAG;
                msg = "task.taskSeqno = " + task.taskSeqno;
                if (task.conchList == null || task.conchList.size() <= 0) {
                    continue;
                }
                for (Conch conch : task.conchList) {
                    if (conch != null) {
                        tag = TAG;
                        msg = "cmdId / conch.cmdId / conch.conchSeqno = " + cmdId + " / " + conch.cmdId + " / " + conch.conchSeqno;
                        // more is always false from this path.
                        dispatchCmdResult(conch, task.taskId, task.taskSeqno, false);
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {

    }

    /**
     * With params present, cmdId 200 is decoded as SoftUpdateInfo and anything else as
     * NewCommonConchArgs; missing params give 1005 for either kind.
     */
    private void dispatchCmdResult(Conch conch, long taskId, long taskSeqno, boolean more) {
        String tag = TAG;
        String msg = "handleGalroDorResult(0 conch.cmdId / conchSeqno = " + conch.cmdId + " / " + conch.conchSeqno;
        List<String> params = new ArrayList();
        if (conch.params != null) {
            JceInputStream jceInputStream = new JceInputStream(conch.params);
            // Strings inside the params are decoded as UTF-8.
            jceInputStream.setServerEncoding("UTF-8");
            if (conch.cmdId == 200) {
                handleSoftUpdate2(conch, jceInputStream, taskId, taskSeqno, more);
            } else {
                parseNewParams(jceInputStream, params);
                // An empty list covers both a decode failure in parseNewParams and args that carry
                // no strings, and both report 1005 with a null conch.
                if (params.size() <= 0) {
                    if (this.callback != null) {
                        this.callback.onCmdResult(conch.cmdId, null, 1005, null, taskId, taskSeqno, more);
                    }
                } else if (this.callback != null) {
                    this.callback.onCmdResult(conch.cmdId, conch, 0, params, taskId, taskSeqno, more);
                }
            }
        } else if (conch.cmdId == 200) {
            this.callback.onSoftUpdate(conch.cmdId, conch, 1005, null, taskId, taskSeqno, more);
        } else {
            this.callback.onCmdResult(conch.cmdId, null, 1005, null, taskId, taskSeqno, more);
        }
    }

    /**
     * Any exception from decoding is swallowed; strings are added only after readFrom succeeds, so
     * a failed read leaves the list empty and the caller reports 1005.
     */
    private void parseNewParams(JceInputStream jceInputStream, List<String> params) {
        try {
            NewCommonConchArgs newCommonConchArgs = new NewCommonConchArgs();
            newCommonConchArgs.readFrom(jceInputStream);
            if (newCommonConchArgs.newParam != null && newCommonConchArgs.newParam.size() > 0) {
                Iterator it = newCommonConchArgs.newParam.iterator();
                while (it.hasNext()) {
                    String param = (String) it.next();
                    params.add(param);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * On success the callback gets retCode 0 with the decoded SoftUpdateInfo and the original
     * conch.
     */
    private void handleSoftUpdate2(Conch conch, JceInputStream jceInputStream, long taskId, long taskSeqno, boolean more) {
        String tag = TAG;
        String msg = "handleSoftUpdate() taskId = " + taskId;
        SoftUpdateInfo upgradeInfo = new SoftUpdateInfo();
        // A decode error here is reported as 1005 through onSoftUpdate.
        try {
            upgradeInfo.readFrom(jceInputStream);
        } catch (Exception e) {
            if (null != this.callback) {
                this.callback.onSoftUpdate(conch.cmdId, conch, 1005, null, taskId, taskSeqno, more);
            }
            return;
        }
        if (null != this.callback) {
            this.callback.onSoftUpdate(conch.cmdId, conch, 0, upgradeInfo, taskId, taskSeqno, more);
        }
    }
}
