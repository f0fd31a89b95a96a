// Stand-in for the app's server logic: the cloud command pull (Shark command 11) and its soft-update command (200), answered from soft_update.properties beside this file.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import MConch.CSPullConchs;
import MConch.Conch;
import MConch.ConchTask;
import MConch.SCPullConchs;
import MConch.SilentDownloadInfo;
import MConch.SoftUpdateInfo;
import MConch.SoftVersion;
import MConch.TipsInfo;
import fi.iki.elonen.NanoHTTPD;

/**
 * A pull of command 200 is answered with the held version when the client's build (header X-Build,
 * kept per request thread) is lower than the held one: one task with one conch carrying the
 * SoftUpdateInfo and an update alert (ask type 2, tips type 20). Otherwise, and for any other
 * command, the pull finds nothing (result 0, no task).
 */
final class SoftUpdate implements SharkCommands.Command {
    static final int CMD_PULL = 11;
    static final int CMD_SOFT_UPDATE = 200;
    static final ThreadLocal<String> CLIENT_BUILD = new ThreadLocal<>();

    private final CloudServer server;

    SoftUpdate(CloudServer server) {
        this.server = server;
    }

    /** The folder of the data file and the APK (the setting "gallery.update.dir", else this source folder). */
    static File dir() {
        return new File(System.getProperty("gallery.update.dir", "stubs/com/tencent/tmf/shark/server"));
    }

    static Properties held() {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(
                new FileInputStream(new File(dir(), "soft_update.properties")), StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
            return null;
        }
        return p;
    }

    @Override
    public JceStruct newRequest() {
        return new CSPullConchs();
    }

    @Override
    public JceStruct handle(JceStruct request) {
        SCPullConchs resp = new SCPullConchs();
        resp.conchTaskList = new ArrayList<>();
        Properties held = held();
        if (((CSPullConchs) request).cmdId != CMD_SOFT_UPDATE || held == null
                || number(held.getProperty("build")) <= number(CLIENT_BUILD.get())) {
            return resp;
        }
        File apk = new File(dir(), held.getProperty("apk", ""));
        SoftUpdateInfo info = new SoftUpdateInfo();
        info.url = server.url() + "/update/" + apk.getName();
        String[] v = held.getProperty("version", "0.0.0").split("\\.");
        info.newVersion = new SoftVersion();
        info.newVersion.pversion = v.length > 0 ? number(v[0]) : 0;
        info.newVersion.cversion = v.length > 1 ? number(v[1]) : 0;
        info.newVersion.hotfix = v.length > 2 ? number(v[2]) : 0;
        info.newBuildno = number(held.getProperty("build"));
        info.newPkgSize = (int) apk.length();
        info.newFeature = held.getProperty("feature", "");
        info.silentDownloadInfo = new SilentDownloadInfo();
        Conch conch = new Conch();
        conch.cmdId = CMD_SOFT_UPDATE;
        conch.conchSeqno = info.newBuildno;
        conch.params = info.toByteArray("UTF-8");
        conch.tips = new TipsInfo();
        conch.tips.title = "Version " + held.getProperty("version");
        conch.tips.msg = info.newFeature;
        conch.tips.type = 20;
        conch.tips.askType = 2;
        ConchTask task = new ConchTask();
        task.taskId = info.newBuildno;
        task.taskSeqno = 1;
        task.conchList = new ArrayList<>();
        task.conchList.add(conch);
        resp.conchTaskList.add(task);
        return resp;
    }

    /** GET /update/{name}: the held APK. */
    static NanoHTTPD.Response serveApk(String name) throws IOException {
        File apk = new File(dir(), name);
        if (name.contains("/") || !apk.isFile() || !name.equals(held().getProperty("apk"))) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no package " + name);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                "application/vnd.android.package-archive", new FileInputStream(apk), apk.length());
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
