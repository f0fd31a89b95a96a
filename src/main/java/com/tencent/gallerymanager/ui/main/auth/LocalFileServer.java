/*
 * Serves files from the app's temp_gmjs directory over HTTP on the loopback address, port 9421, so
 * local content can load them by URL. Each request URI is treated directly as a filesystem path.
 * serve checks it with isTempGmjsPath and, if it exists, streams the file with its exact length,
 * always labelled image/jpeg. Any rejected, missing or unreadable path gets a plain-text 404
 * instead. getServerUrl gives the matching base URL, so clients append an absolute file path to
 * it.
 */
package com.tencent.gallerymanager.ui.main.auth;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LocalFileServer extends NanoHTTPD {

    public LocalFileServer() {
        super("127.0.0.1", 9421);
    }

    // 是否是临时文件夹下的路径（不允许包含 ".."，并按解析符号链接后的真实路径判断，防止越出该目录）
    private boolean isTempGmjsPath(String path) {
        boolean needServe = false;
        if (path != null && path.contains("com.tencent.gallerymanager/temp_gmjs") && !path.contains("..")) {
            try {
                String canonicalPath = new File(path).getCanonicalPath();
                if (canonicalPath.contains("com.tencent.gallerymanager/temp_gmjs")) {
                    needServe = true;
                }
            } catch (IOException ignore) {
            }
        }
        return needServe;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        String msg = "GMHttpServer serve path = " + path;
        if (isTempGmjsPath(path) && path != null && new File(path).exists()) {
            try {
                // Any failure opening the stream falls through to the 404 reply below.
                FileInputStream fis = new FileInputStream(path);
                return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/jpeg", fis, new File(path).length());
            } catch (Exception ignore) {
            }
        } else {
            msg = "GMHttpServer file not exist path = " + path;
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "file not found.");
    }

    @Override
    public void start() throws IOException {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    public static String getServerUrl() {
        // Must match the host and port passed to the constructor.
        return "http://127.0.0.1:9421";
    }
}
