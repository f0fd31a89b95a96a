package vip.pay;

import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.privilege.config.AppModel;
import app.privilege.config.PrivilegeConfig;
import app.privilege.config.PrivilegeModel;
import app.service.contract.StatReporter;
import vip.pay.core.VipManager;

/**
 * Privilege packs and the privilege config from the VIP server, asked for the same way as the
 * product list (ProductRepository): a "vip" request through VipRequestHelper2 whose answer's
 * "data" carries success and code. Each call blocks up to 8 seconds, so keep it off the UI thread.
 */
public class PrivilegeRepository {

    private static final long WAIT_SECONDS = 8;

    /**
     * The packs the server lists for the query key and VIP type; an empty list (never null) when
     * the request fails.
     */
    public static List<PrivilegePack> getPrivilegePacks(int queryKey, int vipType) {
        List<PrivilegePack> packs = new ArrayList<>();
        JSONObject params = new JSONObject();
        try {
            params.put("query_key", queryKey);
            params.put("vip_type", vipType);
        } catch (JSONException e) {
            return packs;
        }
        JSONObject data = request("getPrivilegePacks", params);
        JSONArray array = data != null ? data.optJSONArray("packs") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                packs.add(parsePack(obj));
            }
        }
        return packs;
    }

    /**
     * The privilege config of a config id; never null. resultCode is the server's code (0 when
     * fetched), or -1 when no answer came.
     */
    public static PrivilegeConfig getConfig(int configId) {
        PrivilegeConfig config = new PrivilegeConfig();
        config.resultCode = -1;
        JSONObject params = new JSONObject();
        try {
            params.put("config_id", configId);
        } catch (JSONException e) {
            return config;
        }
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        JSONObject data = send("getPrivilegeConfig", params, answer) ? answer.get() : null;
        if (data == null) {
            return config;
        }
        config.resultCode = data.optInt("code", -1);
        if (!data.optBoolean("success") || config.resultCode != 0) {
            return config;
        }
        config.version = data.optLong("version");
        JSONArray apps = data.optJSONArray("app_models");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject obj = apps.optJSONObject(i);
            if (obj != null) {
                config.appModels.add(parseApp(obj));
            }
        }
        return config;
    }

    /** The answer's data when the server reports success with code 0, else null. */
    private static JSONObject request(String action, JSONObject params) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        if (!send(action, params, answer)) {
            return null;
        }
        JSONObject data = answer.get();
        return data != null && data.optBoolean("success") && data.optInt("code", -1) == 0 ? data : null;
    }

    /** Sends and waits; true when an answer came, its "data" (possibly null) put into answer. */
    private static boolean send(String action, JSONObject params, final AtomicReference<JSONObject> answer) {
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] answered = new boolean[1];
        int productId = VipManager.getInstance().appInfo.getProductId();
        VipRequestHelper2.sendRequest(productId, "vip", action, params, "POST", 0, new StatReporter.ReportCallback() {
            @Override
            public void onReportResult(int errCode, JSONObject response) {
                if (errCode == 0 && response != null) {
                    answered[0] = true;
                    answer.set(response.optJSONObject("data"));
                }
                latch.countDown();
            }
        });
        try {
            latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answered[0];
    }

    private static PrivilegePack parsePack(JSONObject obj) {
        PrivilegePack pack = new PrivilegePack();
        pack.id = obj.optInt("id");
        pack.title = obj.optString("title");
        pack.platforms = obj.optInt("platforms");
        pack.type = obj.optInt("type");
        pack.comment = obj.optString("comment");
        pack.desc = obj.optString("desc");
        pack.productId = obj.optInt("product_id");
        JSONArray sets = obj.optJSONArray("sets");
        for (int i = 0; sets != null && i < sets.length(); i++) {
            JSONObject s = sets.optJSONObject(i);
            if (s == null) {
                continue;
            }
            PrivilegeSet set = new PrivilegeSet();
            set.id = s.optInt("id");
            set.style = s.optInt("style");
            set.title = s.optString("title");
            set.primaryText = s.optString("primary_text");
            set.secondaryText = s.optString("secondary_text");
            set.backgroundUrl = s.optString("background_url");
            set.imageUrl = s.optString("image_url");
            set.itemImageUrl = s.optString("item_image_url");
            set.posterUrl = s.optString("poster_url");
            JSONArray rights = s.optJSONArray("rights");
            for (int j = 0; rights != null && j < rights.length(); j++) {
                JSONObject r = rights.optJSONObject(j);
                if (r == null) {
                    continue;
                }
                PrivilegeRight right = new PrivilegeRight();
                right.id = r.optInt("id");
                right.rightId = r.optInt("right_id");
                right.code = r.optInt("code");
                right.name = r.optString("name");
                right.title = r.optString("title");
                right.subtitle = r.optString("subtitle");
                right.iconUrl = r.optString("icon_url");
                right.imageUrl = r.optString("image_url");
                set.rights.add(right);
            }
            pack.sets.add(set);
        }
        return pack;
    }

    private static AppModel parseApp(JSONObject obj) {
        AppModel app = new AppModel();
        app.id = obj.optInt("id");
        app.appId = obj.optInt("app_id");
        app.appName = obj.optString("app_name");
        app.packageName = obj.optString("package_name");
        app.configProductId = obj.optInt("config_product_id");
        app.logo = obj.optString("logo");
        app.type = obj.optInt("type");
        JSONArray privileges = obj.optJSONArray("privileges");
        for (int i = 0; privileges != null && i < privileges.length(); i++) {
            JSONObject p = privileges.optJSONObject(i);
            if (p == null) {
                continue;
            }
            PrivilegeModel model = new PrivilegeModel();
            model.id = p.optInt("id");
            model.rank = p.optInt("rank");
            model.sLogo = p.optString("s_logo");
            model.bLogo = p.optString("b_logo");
            model.innerIcon = p.optString("inner_icon");
            model.title = p.optString("title");
            model.innerTitle = p.optString("inner_title");
            model.desc = p.optString("desc");
            model.detail = p.optString("detail");
            model.btn = p.optString("btn");
            model.product = p.optInt("product");
            model.appId = p.optInt("app_id");
            model.cardImage = p.optString("card_image");
            app.privileges.add(model);
        }
        return app;
    }
}
