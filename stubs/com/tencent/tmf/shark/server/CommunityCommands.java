// Stand-in for the app's server logic: the community's switches (command 7722), answered from community.json beside this file.
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import DrabeLor.GetCommunityGlobalConfigReq;
import DrabeLor.GetCommunityGlobalConfigResp;

/**
 * GetCommunityGlobalConfig: whether the community and its comments are open, as community.json says.
 * The app holds no publish command (its post list and editor are pages of the Flutter module), so no
 * post can reach this server: the file keeps the community closed, and the app then asks for no
 * posts.
 */
class CommunityCommands {
    static final int CMD_GLOBAL_CONFIG = 7722;

    static void register(Map<Integer, SharkCommands.Command> commands) {
        SecurityCommands.put(commands, CMD_GLOBAL_CONFIG, GetCommunityGlobalConfigReq.class, req -> globalConfig(req));
    }

    static GetCommunityGlobalConfigResp globalConfig(GetCommunityGlobalConfigReq req) {
        try {
            File file = new File(TopicCommands.DIR, "community.json");
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return new GetCommunityGlobalConfigResp(json.getBoolean("communityOpen"), json.getBoolean("commentOpen"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("community.json unreadable", e);
        }
    }
}
