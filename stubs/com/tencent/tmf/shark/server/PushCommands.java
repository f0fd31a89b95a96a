// Stand-in for the app's server logic: the recommendation pushes (3720 pull, 3721 report, 13722 push receipt) and the
// push channel (POST /push), answered from push.properties beside this file.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import Protocol.GodWill.Value;
import Protocol.MMGR.CSReportTipsResult;
import Protocol.MMGR.TipsResult;
import Protocol.URCMD.CSExternalRecommendReport;
import Protocol.URCMD.CSGetExternalRecommend;
import Protocol.URCMD.CSPushExternalRecommend;
import Protocol.URCMD.RecommendContent;
import Protocol.URCMD.RecommendContext;
import Protocol.URCMD.RecommendData;
import Protocol.URCMD.SCExternalRecommendReport;
import Protocol.URCMD.SCGetExternalRecommend;
import Protocol.URCMD.SCPushExternalRecommend;
import fi.iki.elonen.NanoHTTPD;

/**
 * The push of push.properties (business, style, title, text, jump) as one recommendation: the pull
 * answers it with the pull's session; the channel hands it to each device (by GUID) that listens
 * for command 13722 and has not had it yet, as a push id, and a receipt counts for a push id
 * handed out. A report is taken when it carries its list.
 */
class PushCommands {
    static final int CMD_PULL = 3720;
    static final int CMD_REPORT = 3721;
    static final int CMD_PUSH = 13722;

    private final AtomicLong lastPushId = new AtomicLong(System.currentTimeMillis());
    /** Push ids handed out, with the receipt's answer once it came (0 before). */
    private final Map<Long, Integer> handedOut = new ConcurrentHashMap<>();
    /** The devices (GUID) that had the push of a given item, as "guid/item". */
    private final Set<String> delivered = ConcurrentHashMap.newKeySet();

    static PushCommands register(Map<Integer, SharkCommands.Command> commands) {
        final PushCommands push = new PushCommands();
        commands.put(CMD_PULL, new SharkCommands.Typed<CSGetExternalRecommend>(CSGetExternalRecommend.class) {
            @Override
            JceStruct answer(CSGetExternalRecommend req) {
                SCGetExternalRecommend resp = new SCGetExternalRecommend();
                resp.recommendList = recommendations(req.sessionId);
                return resp;
            }
        });
        commands.put(CMD_REPORT, new SharkCommands.Typed<CSExternalRecommendReport>(CSExternalRecommendReport.class) {
            @Override
            JceStruct answer(CSExternalRecommendReport req) {
                SCExternalRecommendReport resp = new SCExternalRecommendReport();
                resp.ret = req.reportData == null ? -1 : 0;
                return resp;
            }
        });
        commands.put(CMD_PUSH, new SharkCommands.Typed<Receipts>(Receipts.class) {
            @Override
            JceStruct answer(Receipts req) {
                SCExternalRecommendReport resp = new SCExternalRecommendReport();
                for (CSPushExternalRecommend receipt : req.receipts) {
                    resp.ret = push.handedOut.replace(receipt.pushid, receipt.ret) == null ? SharkCommands.RET_NOT_FOUND : resp.ret;
                }
                return resp;
            }
        });
        return push;
    }

    /** The push channel: the body names the device's GUID, then the commands it listens for, a line each. */
    NanoHTTPD.Response serve(String request) throws IOException {
        String[] lines = request.split("\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream frames = new DataOutputStream(out);
        // a device is known by its GUID: one that has none yet gets nothing
        for (int i = 1; i < lines.length && !lines[0].trim().isEmpty(); i++) {
            if (!String.valueOf(CMD_PUSH).equals(lines[i].trim())) {
                continue;
            }
            SCPushExternalRecommend push = new SCPushExternalRecommend();
            push.recommendList = recommendations(UUID.randomUUID().toString().replace("-", ""));
            if (!delivered.add(lines[0].trim() + "/" + push.recommendList.get(0).content.itemId)) {
                continue;
            }
            long pushId = lastPushId.incrementAndGet();
            handedOut.put(pushId, 0);
            byte[] body = push.toByteArray("UTF-8");
            frames.writeInt(CMD_PUSH);
            frames.writeLong(pushId);
            frames.writeInt(body.length);
            frames.write(body);
        }
        byte[] data = out.toByteArray();
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                new ByteArrayInputStream(data), data.length);
    }

    /** The push of the data file, as the one recommendation of a list. */
    static ArrayList<RecommendData> recommendations(String sessionId) {
        Properties held = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(TopicCommands.DIR, "push.properties")), StandardCharsets.UTF_8)) {
            held.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        RecommendContent content = new RecommendContent();
        content.bid = Integer.parseInt(held.getProperty("bid", "1").trim());
        content.title = held.getProperty("title", "");
        content.subTitle = held.getProperty("text", "");
        content.url = held.getProperty("jump", "");
        content.itemId = Integer.toHexString((content.bid + content.title + content.subTitle + content.url).hashCode());
        Value style = new Value();
        style.str_ = held.getProperty("style", "").trim();
        content.otherData = new HashMap<>();
        content.otherData.put("style_id", style);
        RecommendData data = new RecommendData();
        data.content = content;
        data.recommentContext = new RecommendContext();
        data.recommentContext.taskId = content.itemId;
        data.recommentContext.sessionId = sessionId != null ? sessionId : "";
        ArrayList<RecommendData> list = new ArrayList<>();
        list.add(data);
        return list;
    }

    /** A push reply: the app's receipts (CSReportTipsResult); a push echoed back holds none. */
    public static final class Receipts extends JceStruct {
        final ArrayList<CSPushExternalRecommend> receipts = new ArrayList<>();

        @Override
        public void writeTo(JceOutputStream out) {
        }

        @Override
        public void readFrom(JceInputStream in) {
            try {
                CSReportTipsResult tips = new CSReportTipsResult();
                tips.readFrom(in);
                for (TipsResult tip : tips.tipsResultList != null ? tips.tipsResultList : new ArrayList<TipsResult>()) {
                    if (tip == null || tip.data == null) {
                        continue;
                    }
                    CSPushExternalRecommend receipt = new CSPushExternalRecommend();
                    receipt.readFrom(new JceInputStream(tip.data));
                    receipts.add(receipt);
                }
            } catch (RuntimeException e) {
                receipts.clear();
            }
        }
    }
}
