// Stand-in for the app's server logic: the moment template square (command 7618) and its template packages, answered from topics.json and the moment/ folder beside this file.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

import BrariTia.GetTopicReq;
import BrariTia.GetTopicResp;
import BrariTia.Template;
import BrariTia.Topic;

/**
 * GetTopic: the topics of topics.json with the templates whose "packages" hold a package for the
 * asking phone's type (the request's mobileInfo.phoneType, as a key); a topic left without templates
 * is not listed. Each listed template gets its package's address and MD5 (androidZipUrl and
 * androidZipMD5; the app reads the Android ones), its cover (the package's cover.png), and its audioUrl and
 * demoUrl, when given as a file of the package, as that file's address. The answer
 * carries the topics both as structs and as the JSON the client stores (topicsJson).
 * Packages: GET /moment/NAME.zip is the folder moment/NAME zipped with its entries under NAME/ (the
 * client unzips into its moment folder and reads NAME/config); GET /moment/NAME/FILE is one file.
 */
class TopicCommands {
    static final String DIR = "stubs/com/tencent/tmf/shark/server";

    private final CloudServer server;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    private TopicCommands(CloudServer server) {
        this.server = server;
    }

    static TopicCommands register(Map<Integer, SharkCommands.Command> commands, CloudServer server) {
        TopicCommands topics = new TopicCommands(server);
        commands.put(7618, new SharkCommands.Command() {
            @Override
            public JceStruct newRequest() {
                return new GetTopicReq();
            }

            @Override
            public JceStruct handle(JceStruct request) {
                return topics.topics((GetTopicReq) request);
            }
        });
        return topics;
    }

    GetTopicResp topics(GetTopicReq req) {
        GetTopicResp resp = new GetTopicResp(SharkCommands.RET_OK, new ArrayList<>(), "");
        if (req.mobileInfo == null) {
            resp.retCode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        try {
            JSONArray held = new JSONObject(read(new File(DIR, "topics.json"))).getJSONArray("topics");
            JSONArray listed = new JSONArray();
            for (int i = 0; i < held.length(); i++) {
                JSONObject topic = new JSONObject(held.getJSONObject(i).toString());
                JSONArray templates = new JSONArray();
                for (int j = 0; j < topic.getJSONArray("templates").length(); j++) {
                    JSONObject template = topic.getJSONArray("templates").getJSONObject(j);
                    String name = template.getJSONObject("packages").optString(String.valueOf(req.mobileInfo.phoneType), null);
                    if (name == null) {
                        continue;
                    }
                    template.remove("packages");
                    template.put("androidZipUrl", server.url() + "/moment/" + name + ".zip");
                    template.put("androidZipMD5", md5(zip(name)));
                    template.put("coverUrl", server.url() + "/moment/" + name + "/cover.png");
                    for (String key : new String[]{"audioUrl", "demoUrl"}) {
                        if (!template.optString(key).isEmpty() && !template.optString(key).contains("://")) {
                            template.put(key, server.url() + "/moment/" + name + "/" + template.optString(key));
                        }
                    }
                    templates.put(template);
                }
                if (templates.length() == 0) {
                    continue;
                }
                topic.put("templates", templates);
                listed.put(topic);
                Topic struct = fill(new Topic(), topic);
                struct.templates = new ArrayList<>();
                for (int j = 0; j < templates.length(); j++) {
                    struct.templates.add(fill(new Template(), templates.getJSONObject(j)));
                }
                resp.topics.add(struct);
            }
            resp.topicsJson = new JSONObject().put("topics", listed).toString();
        } catch (IOException | JSONException e) {
            resp.retCode = SharkCommands.RET_NOT_FOUND;
        }
        return resp;
    }

    /** The package folder zipped (entries under its name, fixed times, so its MD5 stays), or null without one. */
    byte[] zip(String name) throws IOException {
        File dir = new File(DIR, "moment/" + name);
        if (name.contains("/") || name.startsWith(".") || !dir.isDirectory()) {
            return null;
        }
        byte[] zip = zips.get(name);
        if (zip == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                add(z, dir, name + "/");
            }
            zip = out.toByteArray();
            zips.put(name, zip);
        }
        return zip;
    }

    /** GET /moment/NAME.zip or /moment/NAME/FILE. */
    NanoHTTPD.Response serve(String path) throws IOException {
        byte[] data = path.endsWith(".zip") ? zip(path.substring(0, path.length() - 4)) : file(path);
        if (data == null) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no package file " + path);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                new ByteArrayInputStream(data), data.length);
    }

    /** One file of a package, or null. */
    static byte[] file(String path) throws IOException {
        File file = new File(DIR, "moment/" + path);
        return path.contains("..") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }

    private static void add(ZipOutputStream z, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            ZipEntry entry = new ZipEntry(prefix + f.getName() + (f.isDirectory() ? "/" : ""));
            entry.setTime(0);
            z.putNextEntry(entry);
            if (f.isFile()) {
                z.write(Files.readAllBytes(f.toPath()));
            }
            z.closeEntry();
            if (f.isDirectory()) {
                add(z, f, entry.getName());
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no package");
        }
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** Sets the struct's int, long and String fields named as the JSON's keys. */
    private static <T extends JceStruct> T fill(T struct, JSONObject json) {
        for (Field field : struct.getClass().getFields()) {
            if (json.has(field.getName()) && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                try {
                    if (field.getType() == int.class) {
                        field.setInt(struct, json.optInt(field.getName()));
                    } else if (field.getType() == long.class) {
                        field.setLong(struct, json.optLong(field.getName()));
                    } else if (field.getType() == String.class) {
                        field.set(struct, json.optString(field.getName()));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return struct;
    }
}
