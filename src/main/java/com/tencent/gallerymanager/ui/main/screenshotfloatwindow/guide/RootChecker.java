/*
 * Detects root by looking for an su binary, and runs shell commands through a child sh or su
 * process. Every run writes its commands to the shell's stdin, each followed by a newline, then
 * writes exit so the shell ends after them. runAndMatch bounds its wait with a ProcessWaiter
 * thread and scans stdout for a line suffix; execCommands reads all stdout, drains stderr on a
 * helper thread and waits for the exit code. getInstance lazily creates one shared instance, whose
 * only state is the cached root answer.
 */
package com.tencent.gallerymanager.ui.main.screenshotfloatwindow.guide;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RootChecker {
    private static RootChecker instance = null;

    public static RootChecker getInstance() {
        if (instance == null) instance = new RootChecker();
        return instance;
    }
    /**
     * Null until the first check and the cached answer afterwards, so the shell probes run at most
     * once per instance.
     */
    private Boolean rootCached = null;

    private RootChecker() {
    }

    // Looks for an su binary in the usual system locations; the result is cached.
    private Boolean checkRoot() {
        if (rootCached != null) return rootCached;
        // Example: when /system/bin/su exists, ls prints that path, which ends with su, so the
        // first probe is true and || skips the xbin probe.
        rootCached = runAndMatch("ls /system/bin/su", false, "su") ||
                runAndMatch("ls /system/xbin/su", false, "su");
        return rootCached;
    }

    public boolean runAndMatch(String command, boolean isSU, String match) {
        Process p = null;
        DataOutputStream dos = null;
        BufferedReader bfr = null;
        boolean result = false;
        if (command == null) {
            return false;
        }
        try {
            p = Runtime.getRuntime().exec(isSU ? "su" : "sh");
            dos = new DataOutputStream(p.getOutputStream());
            dos.write(command.getBytes());
            dos.writeBytes("\n");
            dos.flush();
            dos.writeBytes("exit\n");
            dos.flush();
            try {
                Thread t = new ProcessWaiter(p);
                t.start();
                // Waits at most 3 s for the shell; one still running then is destroyed. Stdout is
                // read afterwards either way.
                t.join(3000);
                if (t.isAlive()) p.destroy();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Lines are scanned only until the first one ending with match, and any exception
            // before that leaves result false.
            bfr = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String scan = null;
            while ((scan = bfr.readLine()) != null) {
                if (scan.endsWith(match)) {
                    result = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both streams and destroys the process on every path,
            // including a timed-out or failed run.
            try {
                if (null != dos) {
                    dos.close();
                }
                if (null != bfr) {
                    bfr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (null != p) {
                p.destroy();
            }
        }
        return result;
    }

    public Boolean isRooted() {
        // Unboxes the cached answer and boxes it again, so callers always get a non-null Boolean.
        return checkRoot() ? true : false;
    }

    public ShellResult execSingle(String cmd, boolean isSU, boolean needResponse) {
        // A null command returns a result with null output without starting a shell.
        if (cmd == null) return new ShellResult(-1, null, null);
        return execCommands(new String[]{cmd}, isSU, needResponse);
    }

    public ShellResult execCommands(String[] cmds, boolean isSU, boolean needResponse) {
        int res = -1;
        String rst = null;
        String err = null;
        Process p = null;
        DataOutputStream dos = null;
        BufferedReader bfr = null;
        BufferedReader bfrErr = null;
        StringBuilder sb = null;
        StringBuilder sbErr = null;
        // Null or empty input returns exit code -1 and null output without starting a process;
        // null entries inside the array are skipped below.
        if (cmds == null || cmds.length == 0) {
            return new ShellResult(res, null, null);
        }
        try {
            p = Runtime.getRuntime().exec(isSU ? "su" : "sh");
            dos = new DataOutputStream(p.getOutputStream());
            for (String command : cmds) {
                if (command != null) {
                    dos.write(command.getBytes());
                    dos.writeBytes("\n");
                    dos.flush();
                }
            }
            dos.writeBytes("exit\n");
            dos.flush();
            // Without needResponse the builders stay null, yet both streams are still read to the
            // end and discarded, so the shell can't stall on a full pipe before waitFor.
            if (needResponse) {
                sb = new StringBuilder();
                sbErr = new StringBuilder();
            }
            // stderr is read on its own thread while stdout is read here, and it is joined after
            // waitFor so err holds all of it before the result is built.
            Thread errDrain = drain(p.getErrorStream(), sbErr);
            bfr = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String lineStr;
            while ((lineStr = bfr.readLine()) != null) if (sb != null) sb.append(lineStr);
            res = p.waitFor();
            errDrain.join();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) dos.close();
                if (bfr != null) bfr.close();
                if (bfrErr != null) bfrErr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (p != null) p.destroy();
        }
        if (sb != null) rst = sb.toString();
        if (sbErr != null) err = sbErr.toString();
        return new ShellResult(res, rst, err);
    }

    /**
     * Starts a thread that reads the stream to its end, appending lines only when out is non-null;
     * a read error ends it silently.
     */
    private static Thread drain(final InputStream in, final StringBuilder out) {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = r.readLine()) != null) if (out != null) out.append(line);
                } catch (IOException e) {
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Blocks on waitFor in its own thread so the caller can wait with join and a timeout instead
     * of blocking indefinitely.
     */
    private static class ProcessWaiter extends Thread {
        private final Process process;

        @Override
        public void run() {
            try {
                process.waitFor();
            } catch (InterruptedException e) {
            }
        }

        private ProcessWaiter(Process process) {
            this.process = process;
        }
    }

    /**
     * Carries the captured stdout, concatenated as execCommands built it, or null when no response
     * was requested.
     */
    public static class ShellResult {
        public String output;
        public ShellResult(int exitCode, String output, String error) {
            this.output = output;
        }
    }
}
