// Stand-in for the app's server logic of reports and the cloud operation log: event batches (6004), transfer error codes (7699),
// story operations (7616), user operations (7614), cloud log events and their aggregation (7543, 7544), and the phone manager
// privilege (7082 query, 7084 claim) answered from plugin_priority.properties beside this file.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import BELNONOR.EventTuple;
import BELNONOR.GetMMGRPluginPriorityInfoReq;
import BELNONOR.GetMMGRPluginPriorityInfoResp;
import BELNONOR.GetMMGRPluginPriorityReq;
import BELNONOR.GetMMGRPluginPriorityResp;
import BELNONOR.GetUserEventAggregationReq;
import BELNONOR.GetUserEventAggregationResp;
import BELNONOR.ReportUserEventReq;
import BELNONOR.ReportUserEventResp;
import BELNONOR.UserEventAggregation;
import BELVELIA.ErrCodeReportItem;
import BELVELIA.GMErrCodeReportV2Req;
import BELVELIA.GMErrCodeReportV2Resp;
import BELVELIA.StoryOperationItem;
import BELVELIA.StoryOperationReportReq;
import BELVELIA.StoryOperationReportResp;
import BELVELIA.UserOperationItem;
import BELVELIA.UserOperationReportReq;
import BELVELIA.UserOperationReportResp;
import DDS.CSReportEventBatch;
import DDS.ReportEventReqEntry;
import DDS.ReportEventRespEntry;
import DDS.SCReportEventBatch;

/**
 * Reports are kept in memory (per account where the request names one) and acknowledged with 0,
 * so the senders clear what they queued. The cloud log (the store's, which also logs sign-ins) keeps each
 * UIN's event tuples and answers them grouped by event type, less the types the request blacklists. The privilege is offered (2)
 * to the accounts whose sign-in name plugin_priority.properties lists under "eligible", and once
 * claimed it reads as got (3); every other account gets 0 (nothing offered).
 */
final class ReportCommands {
    static final int PRIVILEGE_NONE = 0;
    static final int PRIVILEGE_OFFERED = 2;
    static final int PRIVILEGE_GOT = 3;

    private final CloudStore store;
    final List<ReportEventReqEntry> events = new ArrayList<>();
    final List<ErrCodeReportItem> transferErrors = new ArrayList<>();
    final Map<String, List<StoryOperationItem>> storyOperations = new HashMap<>();
    final Map<String, List<UserOperationItem>> userOperations = new HashMap<>();
    private final Set<String> claimed = new HashSet<>();

    private ReportCommands(CloudStore store) {
        this.store = store;
    }

    static ReportCommands register(Map<Integer, SharkCommands.Command> commands, CloudStore store) {
        ReportCommands r = new ReportCommands(store);
        SecurityCommands.put(commands, 6004, CSReportEventBatch.class, req -> r.events(req));
        commands.put(7699, new SharkCommands.Typed<GMErrCodeReportV2Req>(GMErrCodeReportV2Req.class) {
            @Override
            JceStruct answer(GMErrCodeReportV2Req req) {
                GMErrCodeReportV2Resp resp = new GMErrCodeReportV2Resp();
                resp.ret = r.keep(r.transferErrors, req.list);
                return resp;
            }
        });
        SecurityCommands.put(commands, 7616, StoryOperationReportReq.class, req -> new StoryOperationReportResp(r.keep(r.perAccount(r.storyOperations, store.accountOf(req.mobileInfo)), req.opList)));
        SecurityCommands.put(commands, 7614, UserOperationReportReq.class, req -> new UserOperationReportResp(r.keep(r.perAccount(r.userOperations, store.accountOf(req.mobileInfo)), req.reportList)));
        commands.put(7543, new SharkCommands.Typed<ReportUserEventReq>(ReportUserEventReq.class) {
            @Override
            JceStruct answer(ReportUserEventReq req) {
                ReportUserEventResp resp = new ReportUserEventResp();
                resp.retCode = req.UIN == null || req.UIN.isEmpty() ? SharkCommands.RET_BAD_REQUEST : SharkCommands.RET_OK;
                if (resp.retCode == SharkCommands.RET_OK && req.vecEventTuple != null) {
                    store.logEvents(req.UIN, req.vecEventTuple);
                }
                return resp;
            }
        });
        SecurityCommands.put(commands, 7544, GetUserEventAggregationReq.class, req -> r.aggregation(req));
        commands.put(7082, new SharkCommands.Typed<GetMMGRPluginPriorityInfoReq>(GetMMGRPluginPriorityInfoReq.class) {
            @Override
            JceStruct answer(GetMMGRPluginPriorityInfoReq req) {
                GetMMGRPluginPriorityInfoResp resp = new GetMMGRPluginPriorityInfoResp();
                resp.status = r.privilege(req.comm == null ? null : store.accountOf(req.comm.account, req.comm.loginkey), false);
                return resp;
            }
        });
        commands.put(7084, new SharkCommands.Typed<GetMMGRPluginPriorityReq>(GetMMGRPluginPriorityReq.class) {
            @Override
            JceStruct answer(GetMMGRPluginPriorityReq req) {
                GetMMGRPluginPriorityResp resp = new GetMMGRPluginPriorityResp();
                resp.status = r.privilege(req.comm == null ? null : store.accountOf(req.comm.account, req.comm.loginkey), true);
                return resp;
            }
        });
        return r;
    }

    /** One answer entry per reported entry, in the request's order, each 0 (kept). */
    private synchronized SCReportEventBatch events(CSReportEventBatch req) {
        SCReportEventBatch resp = new SCReportEventBatch(new ArrayList<>());
        if (req.vecReportEventReqEntry != null) {
            for (ReportEventReqEntry entry : req.vecReportEventReqEntry) {
                events.add(entry);
                resp.vecReportEventRespEntry.add(new ReportEventRespEntry(SharkCommands.RET_OK));
            }
        }
        return resp;
    }

    private synchronized <T> int keep(List<T> into, List<T> items) {
        if (items != null) {
            into.addAll(items);
        }
        return SharkCommands.RET_OK;
    }

    private synchronized <T> List<T> perAccount(Map<String, List<T>> lists, String account) {
        return lists.computeIfAbsent(account == null ? "" : account, k -> new ArrayList<>());
    }

    private synchronized GetUserEventAggregationResp aggregation(GetUserEventAggregationReq req) {
        GetUserEventAggregationResp resp = new GetUserEventAggregationResp();
        resp.userEventAggregation = new UserEventAggregation();
        resp.userEventAggregation.UIN = req.UIN == null ? "" : req.UIN;
        resp.userEventAggregation.eventTupleContainer = new TreeMap<>();
        for (EventTuple tuple : store.cloudLog(resp.userEventAggregation.UIN)) {
            if (req.eventTypeBlacklist == null || !req.eventTypeBlacklist.containsKey(tuple.eventType)) {
                resp.userEventAggregation.eventTupleContainer.computeIfAbsent(tuple.eventType, k -> new ArrayList<>()).add(tuple);
            }
        }
        resp.retCode = SharkCommands.RET_OK;
        return resp;
    }

    /** The account's privilege state; a claim by an account it is offered to takes it. */
    private synchronized int privilege(String account, boolean claim) {
        if (account == null) {
            return PRIVILEGE_NONE;
        }
        if (claimed.contains(account)) {
            return PRIVILEGE_GOT;
        }
        if (!eligible().contains(store.nickname(account))) {
            return PRIVILEGE_NONE;
        }
        if (claim) {
            claimed.add(account);
            return PRIVILEGE_GOT;
        }
        return PRIVILEGE_OFFERED;
    }

    private static Set<String> eligible() {
        Properties held = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(new File(TopicCommands.DIR, "plugin_priority.properties")), StandardCharsets.UTF_8)) {
            held.load(in);
        } catch (IOException e) {
            return new HashSet<>();
        }
        Set<String> names = new HashSet<>(Arrays.asList(held.getProperty("eligible", "").split(",")));
        names.remove("");
        return names;
    }
}
