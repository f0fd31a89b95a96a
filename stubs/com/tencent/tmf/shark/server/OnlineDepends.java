// Stand-in for the app's server logic: the online dependency modules (face cluster, OpenCV, MNN), their config files and packages, made from the depend/ folder beside this file.
package com.tencent.tmf.shark.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.storage.TeaCrypto;
import fi.iki.elonen.NanoHTTPD;

/**
 * Each module of depend/modules.json is the folder depend/MODULE: its package, GET /depend/MODULE.zip,
 * holds the folder's files under their paths in it. Its config file (the module's file id, fetched as
 * any config file: command 108, then GET /config/ID) is the JSON the client parses: version,
 * project_version, module, the package's address and MD5, and one item per file (name, path, and the
 * file's MD5 as "abstract"), TEA-encrypted as the client stores config files.
 */
final class OnlineDepends {
    private static final File DIR = new File(TopicCommands.DIR, "depend");

    private OnlineDepends() {
    }

    /**
     * Publishes the config file of each module not published yet, encrypted with the key the client's
     * TEA library holds (it takes it at the app's start, before its first config request).
     */
    static void publish(CloudServer server, CloudStore store) {
        try {
            JSONArray modules = new JSONObject(new String(Files.readAllBytes(new File(DIR, "modules.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("modules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                if (store.configFile(module.getInt("fileId")) != null) {
                    continue;
                }
                String name = module.getString("module");
                JSONArray items = new JSONArray();
                for (String path : files(new File(DIR, name), "")) {
                    items.put(new JSONObject().put("name", path.substring(path.lastIndexOf('/') + 1)).put("path", path)
                            .put("abstract", md5(Files.readAllBytes(new File(DIR, name + "/" + path).toPath()))));
                }
                JSONObject config = new JSONObject().put("version", module.getInt("version"))
                        .put("project_version", module.getInt("project_version")).put("module", name)
                        .put("url", server.url() + "/depend/" + name + ".zip").put("md5", md5(zip(name))).put("items", items);
                server.putConfigFile(module.getInt("fileId"), (int) (System.currentTimeMillis() / 1000),
                        TeaCrypto.encryptBytes(config.toString().getBytes(StandardCharsets.UTF_8)));
            }
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("depend/ cannot be read", e);
        }
    }

    /** GET /depend/MODULE.zip. */
    static NanoHTTPD.Response serve(String path) throws IOException {
        String name = path.endsWith(".zip") ? path.substring(0, path.length() - 4) : "";
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !new File(DIR, name).isDirectory()) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no module " + path);
        }
        byte[] zip = zip(name);
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/zip", new ByteArrayInputStream(zip), zip.length);
    }

    /** The files below dir, as paths relative to it, in name order. */
    private static List<String> files(File dir, String prefix) {
        List<String> paths = new ArrayList<>();
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                paths.addAll(files(f, prefix + f.getName() + "/"));
            } else {
                paths.add(prefix + f.getName());
            }
        }
        return paths;
    }

    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (String path : files(new File(DIR, name), "")) {
                ZipEntry entry = new ZipEntry(path);
                entry.setTime(0);
                z.putNextEntry(entry);
                z.write(Files.readAllBytes(new File(DIR, name + "/" + path).toPath()));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
