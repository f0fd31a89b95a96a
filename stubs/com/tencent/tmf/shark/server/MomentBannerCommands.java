// Stand-in for the app's server logic: the Moments tab's banners (command 7637), answered from moment_banners.json beside this file; their pictures are files of assets/ (TemplateArt).
package com.tencent.tmf.shark.server;

import com.qq.taf.jce.JceStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import BELNONOR.Banner;
import BELNONOR.GetBannerListReq;
import BELNONOR.GetBannerListResp;
import BELNONOR.TopicBanner;

/**
 * GetBannerList: the page of moment_banners.json's topic banners from the request's index, at most
 * pageSize of them; nextIndex is where the next page starts and total counts them all. Each banner's
 * "img" (a path under assets/) becomes its imgUrl on this server, its "jump" (the app's unijump link:
 * "makemoment" with a template of the banner's topic) its jumpUrl.
 */
class MomentBannerCommands {
    static final int CMD_BANNERS = 7637;

    static void register(Map<Integer, SharkCommands.Command> commands, final CloudServer server) {
        SecurityCommands.put(commands, CMD_BANNERS, GetBannerListReq.class, req -> banners(server, req));
    }

    static GetBannerListResp banners(CloudServer server, GetBannerListReq req) {
        GetBannerListResp resp = new GetBannerListResp(SharkCommands.RET_OK, req.index, 0, new ArrayList<>(), 0);
        if (req.mobileInfo == null || req.index < 0 || req.pageSize <= 0) {
            resp.retCode = SharkCommands.RET_BAD_REQUEST;
            return resp;
        }
        try {
            File file = new File(TopicCommands.DIR, "moment_banners.json");
            JSONArray held = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("topicBanners");
            resp.total = held.length();
            for (int i = req.index; i < held.length() && i < req.index + req.pageSize; i++) {
                JSONObject json = held.getJSONObject(i);
                TopicBanner topic = new TopicBanner();
                topic.bannerType = json.getInt("bannerType");
                topic.topicId = json.getInt("topicId");
                topic.banners = new ArrayList<>();
                JSONArray banners = json.getJSONArray("banners");
                for (int j = 0; j < banners.length(); j++) {
                    JSONObject b = banners.getJSONObject(j);
                    topic.banners.add(new Banner(b.getInt("bannerId"), j,
                            server.url() + "/assets/" + b.getString("img"), b.optString("jump", ""), ""));
                }
                resp.topicBanners.add(topic);
                resp.nextIndex = i + 1;
            }
        } catch (IOException | JSONException e) {
            resp.retCode = SharkCommands.RET_NOT_FOUND;
        }
        return resp;
    }
}
