// Stand-in for the app's server logic of config download reports (109): what ConfigUpdateTask reports after fetching a config file that 108 offered.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import GaldeDor.CSConfigReport;
import GaldeDor.ConfigReport;

/** 109's reports are kept in arrival order and acknowledged with an empty body (the app reads no answer). */
final class ConfigReports {
    /** The empty acknowledgement. */
    static final class Ack extends JceStruct {
        @Override
        public void writeTo(JceOutputStream out) {
        }

        @Override
        public void readFrom(JceInputStream in) {
        }
    }

    private final List<ConfigReport> reports = new ArrayList<>();

    static void register(Map<Integer, SharkCommands.Command> commands) {
        ConfigReports r = new ConfigReports();
        SecurityCommands.put(commands, 109, CSConfigReport.class, r::take);
    }

    synchronized Ack take(CSConfigReport req) {
        if (req.vecConfigReport != null) {
            reports.addAll(req.vecConfigReport);
        }
        return new Ack();
    }
}
