// Stand-in for the downloader SDK's task model (com.tencent.wscl.wsdownloader): the fields the app's download engine (app/download, download/) reads and writes, under the names it uses.
package com.tencent.wscl.wsdownloader.module.networkload.task;

import network.model.NetworkType2;

public class NetworkLoadTask {
    /** URL. */
    public String b;
    /** Stage the engine reached when the task ended. */
    public byte c;
    /** The server honours Range requests. */
    public boolean d;
    /** State: 1 cancelled, 2 failed, 3 done. */
    public int e;
    /** File name. */
    public String f;
    /** Save directory. */
    public String g;
    /** Total size in bytes. */
    public long h;
    /** Bytes downloaded. */
    public long i;
    /** Piece progress, "code-bytes|code-bytes". */
    public String j;
    /** Progress from 0 to 1. */
    public float k;
    /** Average speed. */
    public int m;
    /** The DownloadThread running the task. */
    public Object n;
    /** Error code. */
    public int o;
    /** APN extra info of the network the task runs on. */
    public String p;
    /** Network type the task runs on. */
    public NetworkType2 q;
    /** Error message. */
    public String r;
    /** Wi-Fi signal level at failure, -1 when not measured. */
    public int s;
    /** Server IP. */
    public String t;
    /** Backup URL. */
    public String u;
    /** Use the backup URL. */
    public boolean v;
    /** Connection detail kept for a failure against a local server. */
    public String w;
    /** Stored with the task in the task cache. */
    public int y;
}
