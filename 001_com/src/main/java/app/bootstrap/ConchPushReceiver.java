package app.bootstrap;

import MConch.Conch;
import MConch.TimeCtrl;
import MConch.TipsInfo;

import app.sdk.core.common.service.contract.conch.ConchPushInfo;
import app.sdk.core.common.service.contract.conch.ConchPushService;
import com.tencent.gallerymanager.cloud.cmd.client.CloudCmdClient;
import com.tencent.gallerymanager.cloud.cmd.dispatch.GalroDorReporter;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.GalroDorBusinessManager;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.listener.CmdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the cloud command client to the push service contract by turning command results into
 * ConchPushInfo for callbacks.
 */
public final class ConchPushReceiver implements ConchPushService {

    private final CloudCmdClient galroDorClient;

    public ConchPushReceiver() {
        GalroDorBusinessManager manager = GalroDorBusinessManager.getInstance();
        this.galroDorClient = manager.getGalroDorClient();
    }

    @Override
    public void reportResult(ConchPushInfo conchPushInfo, int i2, int i3) {
        // Only the command id and i3 are reported; i2 is not used. conchPushInfo.content must be
        // non-null here.
        GalroDorReporter.reportResult(conchPushInfo.content.cmdId, i3);
    }

    @Override
    public void registerConchListener(int i2, ConchPushService.Callback callback) {
        // Each call adds a new listener for id i2. Nothing in this class removes listeners or
        // skips repeats.
        this.galroDorClient.addListener(i2, new CmdListener() {
            @Override
            public void onResult(int code, Conch conch, Object obj, long j2, long j3) {
                ConchPushService.Callback target = callback;
                // With a null callback, results are dropped without error.
                if (target != null) {
                    // retCode is set before onResult so the callback can read the code during the
                    // call.
                    target.retCode = code;
                    target.onResult(ConchPushReceiver.this.createPushInfo(conch, obj, j2, j3));
                }
            }

            @Override
            public Object parse(List<String> list) {
                // Returns the raw list, so createPushInfo receives a List and builds push info
                // from it.
                return list;
            }
        });
    }

    // only list data is turned into push info, anything else gives null
    public final ConchPushInfo createPushInfo(Conch conch, Object obj, long j2, long j3) {
        if (obj != null && (obj instanceof List)) {
            ConchPushInfo pushInfo = new ConchPushInfo();
            List list = (List) obj;
            // An empty list leaves contents unset rather than empty. A non-empty list is copied,
            // so later changes to the source don't show.
            if (list.size() > 0) {
                pushInfo.contents = new ArrayList<>(list);
            }
            // Without a Conch, content stays unset, and reportResult needs content to read the
            // command id.
            if (conch != null) {
                ConchPushInfo.Content content = new ConchPushInfo.Content();
                pushInfo.content = content;
                content.cmdId = conch.cmdId;
                byte[] params = conch.params;
                int conchSeqno = conch.conchSeqno;
                TimeCtrl timeCtrl = conch.time;
                if (timeCtrl != null) {
                    content.time = new ConchPushInfo.Time();
                    int validEndTime = timeCtrl.validEndTime;
                }
                TipsInfo tipsInfo = conch.tips;
                if (tipsInfo != null) {
                    content.tips = new ConchPushInfo.Tips();
                    String title = tipsInfo.title;
                    String msg = tipsInfo.msg;
                    int type = tipsInfo.type;
                    int askType = tipsInfo.askType;
                    int iconType = tipsInfo.iconType;
                    int bgColor = tipsInfo.bgColor;
                }
            }
            return pushInfo;
        }
        return null;
    }
}
