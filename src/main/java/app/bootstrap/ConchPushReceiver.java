package app.bootstrap;

import MConch.Conch;
import MConch.TimeCtrl;
import MConch.TipsInfo;

import app.service.contract.tree.TreeCallback;
import app.service.contract.tree.ViewTree;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.BusinessEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the cloud command client to the push service contract by turning command results into
 * ViewTree for callbacks.
 */
public final class ConchPushReceiver implements TreeCallback {

    private final com.tencent.gallerymanager.galrodor.manager.GalroDorManager galroDorClient;

    public ConchPushReceiver() {
        GalroDorManager manager = GalroDorManager.getInstance();
        this.galroDorClient = manager.getClient();
    }

    @Override
    public void onNodeChanged(ViewTree conchPushInfo, int i2, int result) {
        // Only the command id and result are reported; i2 is not used. conchPushInfo.root must be
        // non-null here.
        GalroDorReporter.reportFailure(conchPushInfo.root.cmdId, result);
    }

    @Override
    public void onNodeVisited(int cmdId, TreeCallback.NodeVisitor callback) {
        // Each call adds a new listener for id cmdId. Nothing in this class removes listeners or
        // skips repeats.
        this.galroDorClient.registerBusiness(cmdId, new BusinessEventListener() {
            @Override
            public void onBusinessEvent(int code, Conch conch, Object businessObj, long taskId, long bizType) {
                TreeCallback.NodeVisitor target = callback;
                // With a null callback, results are dropped without error.
                if (target != null) {
                    // depth carries the result code; it is set before visit so the callback can
                    // read the code during the call.
                    target.depth = code;
                    target.visit(ConchPushReceiver.this.createPushInfo(conch, businessObj, taskId, bizType));
                }
            }

            @Override
            public Object fetchData(List<String> list) {
                // Returns the raw list, so createPushInfo receives a List and builds push info
                // from it.
                return list;
            }
        });
    }

    // only list data is turned into push info, anything else gives null
    public final ViewTree createPushInfo(Conch conch, Object data, long taskId, long bizType) {
        if (data != null && (data instanceof List)) {
            ViewTree pushInfo = new ViewTree();
            List list = (List) data;
            // An empty list leaves tags unset rather than empty. A non-empty list is copied,
            // so later changes to the source don't show.
            if (list.size() > 0) {
                pushInfo.tags = new ArrayList<>(list);
            }
            // Without a Conch, root stays unset, and onNodeChanged needs root to read the
            // command id.
            if (conch != null) {
                ViewTree.TreeNode content = new ViewTree.TreeNode();
                pushInfo.root = content;
                content.cmdId = conch.cmdId;
                byte[] params = conch.params;
                int conchSeqno = conch.conchSeqno;
                TimeCtrl timeCtrl = conch.time;
                if (timeCtrl != null) {
                    content.style = new ViewTree.StyleData();
                    content.style.validEndTime = timeCtrl.validEndTime;
                }
                TipsInfo tipsInfo = conch.tips;
                if (tipsInfo != null) {
                    content.extra = new ViewTree.ExtraData2();
                    content.extra.title = tipsInfo.title;
                    content.extra.msg = tipsInfo.msg;
                    content.extra.type = tipsInfo.type;
                    content.extra.askType = tipsInfo.askType;
                    content.extra.iconType = tipsInfo.iconType;
                    content.extra.bgColor = tipsInfo.bgColor;
                }
            }
            return pushInfo;
        }
        return null;
    }
}
