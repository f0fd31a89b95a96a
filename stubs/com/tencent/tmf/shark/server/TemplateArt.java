// Stand-in for the app's art host: the photo templates' pictures (previews, author pictures, border parts, stickers), files of the assets/ folder beside this file.
package com.tencent.tmf.shark.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

/** GET /assets/PATH: the file assets/PATH, typed by its extension; 404 for any other path. */
final class TemplateArt {
    private TemplateArt() {
    }

    static NanoHTTPD.Response serve(String path) throws IOException {
        File file = new File(TopicCommands.DIR, "assets/" + path);
        if (path.contains("..") || !file.isFile()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no art " + path);
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
    }
}
