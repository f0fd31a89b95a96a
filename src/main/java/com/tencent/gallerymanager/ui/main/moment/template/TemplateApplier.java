package com.tencent.gallerymanager.ui.main.moment.template;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.filter.FilterFactory;
import com.tencent.gallerymanager.ui.main.moment.filter.ParamFilter;
import com.tencent.gallerymanager.ui.main.moment.layer.EffectLayer;
import com.tencent.gallerymanager.ui.main.moment.layer.TimelineLayer;
import com.tencent.gallerymanager.ui.main.moment.model.AnimationItem;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagLibrary;
import com.tencent.gallerymanager.ui.main.moment.layer2.PagMomentPlayer;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.ui.main.story.moment.bean.MomentMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies parsed template configuration onto renderer layers.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TemplateApplier {


    /**
     * Requests a resource and blocks for up to 20 seconds until the result arrives.
     */
    private static boolean waitForResult(MomentResource resource) {
        // The listener writes through a one-element array because anonymous classes capture only
        // effectively final locals.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] result = {false};
        // Whichever callback arrives first releases the wait, and only onSucceeded leaves the result
        // true. The caller blocks for up to 20 seconds. On timeout the current value is returned,
        // which is false unless onSucceeded has already run.
        MomentResourceManager.getInstance().downloadResource(resource, new MomentMessageListener() {
            @Override
            public void onFailed(Message msg) {
                result[0] = false;
                latch.countDown();
            }

            @Override
            public void onSucceeded(Message msg) {
                result[0] = true;
                latch.countDown();
            }
        });
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return result[0];
    }

    /**
     * Fills the item's duration list from its PAG file when the PAG library is loaded.
     */
    public static boolean ensureItems(TemplateConfigItem item) {
        if (item == null) {
            return false;
        }

        // Ensure PAG library is available
        if (!PagLibrary.checkLoaded(2, false)) {
            return false;
        }

        if (item.imageDurations == null) {
            item.imageDurations = new ArrayList<>();
        }

        // Load durations from the template's PAG file
        if (item.imageDurations.isEmpty()) {
            List<Integer> idList = loadTemplateIds(item.getConfigPath());
            if (!idList.isEmpty()) {
                item.imageDurations.addAll(idList);
                item.maxImageCount = idList.size();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the array under {@code key_V} when the index is 0, falling back to {@code key}.
     */
    private static JSONArray optVariantArray(JSONObject parent, String key, int sessionIndex) {
        // For index 0 a key such as "light_V" wins. For any other index, or when the _V entry is
        // missing or of another type, the plain key is used.
        JSONArray arr = null;
        if (sessionIndex == 0) {
            arr = parent.optJSONArray(key + "_V");
        }
        if (arr == null) {
            arr = parent.optJSONArray(key);
        }
        return arr;
    }

    /**
     * Returns the object under {@code key_V} when the index is 0, falling back to {@code key}.
     */
    private static JSONObject optVariantObject(JSONObject parent, String key, int sessionIndex) {
        JSONObject obj = null;
        if (sessionIndex == 0) {
            obj = parent.optJSONObject(key + "_V");
        }
        if (obj == null) {
            obj = parent.optJSONObject(key);
        }
        return obj;
    }

    /**
     * Parses content_action JSON array into a list of ParamFilters. Times in milliseconds are
     * converted to frames at 30fps.
     */
    private static List<ParamFilter> parseContentActions(JSONArray ca) {
        List<ParamFilter> actions = new ArrayList<>(2);
        if (ca != null && ca.length() > 0) {
            for (int i = 0; i < ca.length(); i++) {
                JSONObject contentAction = ca.optJSONObject(i);
                int tId = contentAction.optInt("tId");
                int start = contentAction.optInt("start");
                int duration = contentAction.optInt("duration");
                // Converts milliseconds to frames at 33 ms each, rounded. Start 1000 gives 30 and
                // duration 500 gives 15, so the filter covers frames 30 to 45.
                int start2 = Math.round(start / 33f); // ms -> frames (30fps)
                int duration2 = Math.round(duration / 33f);
                JSONObject aParam = contentAction.optJSONObject("params");
                HashMap<String, Float> params = new HashMap<>();
                if (aParam != null) {
                    Iterator<String> keys = aParam.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optDouble yields NaN for a non-numeric value, and the NaN is passed on
                        // to the filter.
                        params.put(key, (float) aParam.optDouble(key));
                    }
                }
                ParamFilter filter = FilterFactory.createFilter(tId);
                filter.setParams(params);
                filter.setRange(start2, start2 + duration2);
                actions.add(filter);
            }
        }
        return actions;
    }

    /**
     * Loads the filters listed in the template filter array.
     */
    private static void applyFilters(JSONArray filterArr) {
        if (filterArr != null) {
            for (int i = 0; i < filterArr.length(); ++i) {
                JSONObject filterJs = filterArr.optJSONObject(i);
                FilterFactory.loadFilter(filterJs, StoragePaths.getMomentDir());
            }
        }
    }

    /**
     * File-based template: applies PAG file, lights, bedeck, border, and subtitles, preferring
     * {@code _V} keys for index 0.
     */
    private static void applyFileTemplate(BaseMomentRenderer renderer, JSONObject json, int sessionIndex, ArrayList<ContentInfo> sessionContents) {
        // Parse filters
        applyFilters(json.optJSONArray("filter"));

        // Apply content PAG
        String key = getPagFileUrl(json);
        // The fileURL value is appended to the moment directory unchanged.
        String path = StoragePaths.getMomentDir() + key;
        renderer.setContents(renderer.getFxLayer().loadContents(path, sessionContents));

        // Configure light effect
        JSONObject light = optVariantObject(json, "light", sessionIndex);
        if (light != null) {
            MomentResource resource = MomentResource.fromJson(light, 3);
            if (waitForResult(resource)) {
                AnimationItem renderConfig = AnimationItem.fromResource(resource);
                renderer.setRenderConfig(renderConfig, sessionIndex);
            }
        }

        // Configure bedeck effects
        JSONArray bedeck = optVariantArray(json, "bedeck", sessionIndex);
        if (bedeck != null) {
            List<MomentResource> payList = new ArrayList<>();
            List<MomentResource> faceList = new ArrayList<>();
            // Each entry waits for its own download, so three entries can block for up to 60
            // seconds. Entries whose download fails are dropped.
            for (int i = 0; i < bedeck.length(); i++) {
                JSONObject bedJson = bedeck.optJSONObject(i);
                MomentResource bedRes = MomentResource.fromJson(bedJson, 1);
                if (waitForResult(bedRes)) {
                    // Face resources go to the video layer overlay and the rest to the sticker
                    // layer. The sticker list is set even when it is empty.
                    if (bedRes.faceResource) {
                        faceList.add(bedRes);
                    } else {
                        payList.add(bedRes);
                    }
                }
            }
            List<DrawableData> payData = EffectFactory.createList(payList, sessionIndex);
            renderer.getStickerLayer().setItems(payData, sessionIndex);
            if (!faceList.isEmpty()) {
                List<DrawableData> faceData = EffectFactory.createList(faceList, sessionIndex);
                renderer.getTimelineLayer().setOverlay(faceData, sessionIndex);
            }
        }

        // Configure border effect
        JSONObject border = optVariantObject(json, "border", sessionIndex);
        if (border != null) {
            MomentResource resource = MomentResource.fromJson(border, 1);
            if (waitForResult(resource)) {
                DrawableData borderData = EffectFactory.create(resource, sessionIndex);
                // The x and y anchor points share the same EffectLayer.origin reference.
                borderData.xPoints = borderData.yPoints = EffectLayer.origin;
                borderData.xOffsets = EffectLayer.landscapePixelSize;
                borderData.yOffsets = EffectLayer.portraitPixelSize;
                renderer.getMusicLayer().setEditable(borderData, sessionIndex);
            }
        }

        // Configure subtitle
        JSONArray subTitles = optVariantArray(json, "subTitle", sessionIndex);
        if (subTitles != null) {
            // This goes to the same sticker layer as the bedeck items, after them.
            List<DrawableData> subTitleLst = MomentConfigParser.parseConfigs(subTitles, sessionIndex);
            renderer.getStickerLayer().setItems(subTitleLst, sessionIndex);
        }
    }

    /**
     * Layer-based template: parses clip layout from the template object and content actions,
     * then applies lights, bedeck, border and subtitles, preferring {@code _V} keys for index 0.
     */
    private static void applyLayerTemplate(BaseMomentRenderer renderer, JSONObject json, int sessionIndex, ArrayList<ContentInfo> sessionContents) {
        // Parse filters
        applyFilters(json.optJSONArray("filter"));

        // Layout
        JSONObject jsTemplate = json.optJSONObject("template");
        // The template object is required here. Without it keys() throws, and the exception
        // reaches the handler in buildSession.
        List<ContentInfo> sessionContents2 = buildTemplateLayers(jsTemplate, sessionContents, sessionIndex);

        // Parse content actions (with _V fallback)
        JSONArray ca = optVariantArray(json, "content_action", sessionIndex);
        List<ParamFilter> actionLst = parseContentActions(ca);
        renderer.getTimelineLayer().setEffects(actionLst);

        renderer.setContents(new ArrayList<>(sessionContents2));

        // Configure light effect
        JSONObject light = optVariantObject(json, "light", sessionIndex);
        if (light != null) {
            MomentResource resource = MomentResource.fromJson(light, 3);
            if (waitForResult(resource)) {
                AnimationItem renderConfig = AnimationItem.fromResource(resource);
                renderer.setRenderConfig(renderConfig, sessionIndex);
            }
        }

        // Configure bedeck effects
        JSONArray bedeck = optVariantArray(json, "bedeck", sessionIndex);
        if (bedeck != null) {
            List<MomentResource> payList = new ArrayList<>();
            List<MomentResource> faceList = new ArrayList<>();
            for (int i = 0; i < bedeck.length(); i++) {
                JSONObject bedJson = bedeck.optJSONObject(i);
                MomentResource bedRes = MomentResource.fromJson(bedJson, 1);
                if (waitForResult(bedRes)) {
                    if (bedRes.faceResource) {
                        faceList.add(bedRes);
                    } else {
                        payList.add(bedRes);
                    }
                }
            }
            List<DrawableData> payData = EffectFactory.createList(payList, sessionIndex);
            renderer.getStickerLayer().setItems(payData, sessionIndex);
            if (!faceList.isEmpty()) {
                List<DrawableData> faceData = EffectFactory.createList(faceList, sessionIndex);
                renderer.getTimelineLayer().setOverlay(faceData, sessionIndex);
            }
        }

        // Configure border effect
        JSONObject border = optVariantObject(json, "border", sessionIndex);
        if (border != null) {
            MomentResource resource = MomentResource.fromJson(border, 1);
            if (waitForResult(resource)) {
                DrawableData borderData = EffectFactory.create(resource, sessionIndex);
                borderData.xPoints = borderData.yPoints = EffectLayer.origin;
                borderData.xOffsets = EffectLayer.landscapePixelSize;
                borderData.yOffsets = EffectLayer.portraitPixelSize;
                renderer.getMusicLayer().setEditable(borderData, sessionIndex);
            }
        }

        // Configure subtitle
        JSONArray subTitles = optVariantArray(json, "subTitle", sessionIndex);
        if (subTitles != null) {
            List<DrawableData> subTitleLst = MomentConfigParser.parseConfigs(subTitles, sessionIndex);
            renderer.getStickerLayer().setItems(subTitleLst, sessionIndex);
        }
    }

    /**
     * Applies the full template configuration to the renderer. Routes to the file-based or
     * layer-based apply method depending on whether {@code pag.fileURL} is present.
     */
    public static void apply(BaseMomentRenderer renderer, JSONObject json, int sessionIndex, ArrayList<ContentInfo> sessionContents) {
        // A non-empty pag.fileURL selects the PAG file path. An empty or absent one selects the
        // layer layout.
        String contentPag = getPagFileUrl(json);
        if (!TextUtils.isEmpty(contentPag)) {
            applyFileTemplate(renderer, json, sessionIndex, sessionContents);
        } else {
            applyLayerTemplate(renderer, json, sessionIndex, sessionContents);
        }
    }

    /**
     * Returns the durations read from the PAG file named in the given template config JSON.
     */
    private static List<Integer> loadTemplateIds(String templatePath) {
        if (!TextUtils.isEmpty(templatePath)) {
            try {
                // The argument is parsed as JSON text, not opened as a file. Unparseable text or
                // an empty fileURL yields an empty list.
                JSONObject js = new JSONObject(templatePath);
                String key = getPagFileUrl(js);
                if (!TextUtils.isEmpty(key)) {
                    String path = StoragePaths.getMomentDir() + key;
                    return PagMomentPlayer.loadFrameTimes(path);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Parses the duration list for a single session variant from a full template config JSON.
     */
    public static List<Integer> parseDurations(String json, int sessionIndex) {
        ArrayList<Integer> imageDurations = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject such = new JSONObject(json);
                // Looks up "template" plus the index, for example "template1". An entry without
                // duration defaults to 3000 ms, and values stay in milliseconds.
                JSONArray templates = such.optJSONArray("template" + sessionIndex);
                for (int i = 0; templates != null && i < templates.length(); ++i) {
                    JSONObject template = templates.getJSONObject(i);
                    imageDurations.add(template.optInt("duration", 3000));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageDurations;
    }

    /**
     * Extracts the PAG file URL from a template config. Returns the {@code pag.fileURL}
     * value, or "" if not present.
     */
    private static String getPagFileUrl(JSONObject json) {
        JSONObject pag = json.optJSONObject("pag");
        // Never returns null, so callers can test the result with TextUtils.isEmpty.
        return pag != null ? pag.optString("fileURL", "") : "";
    }

    /**
     * Builds the clip layout for a slot count by selecting the matching key entry from the
     * template JSON. Falls back to the entry under key 0 if the exact count is unavailable.
     */
    private static List<ContentInfo> buildTemplateLayers(JSONObject template, ArrayList<ContentInfo> contentInfos, int sessionIndex) {
        // Every key must be an integer string, otherwise Integer.valueOf throws
        // NumberFormatException.
        Iterator<String> keys = template.keys();
        SparseArray<JSONObject> templates = new SparseArray<>();
        while (keys.hasNext()) {
            String key = keys.next();
            templates.append(Integer.valueOf(key), template.optJSONObject(key));
        }
        // The layout is chosen by content count: 3 contents use key "3". If that key is absent,
        // key "0" is used. If that is absent too, null is passed to parseClipInfos.
        JSONObject t = templates.get(contentInfos.size());
        if (t != null) {
            return TimelineLayer.parseClipInfos(t, contentInfos, sessionIndex);
        }
        return TimelineLayer.parseClipInfos(templates.get(0), contentInfos, sessionIndex);
    }

    /**
     * Applies the clip layout and content actions of a template configuration JSON to the
     * renderer, or sets the contents directly when the renderer is in smart mode.
     */
    public static void applyTemplateJson(BaseMomentRenderer renderer, String json, int sessionIndex,
                                         ArrayList<ContentInfo> sessionContents2) {
        // In smart mode, layout and content actions are skipped and the given list becomes the
        // contents directly.
        if (renderer.isSmartEnabled()) {
            renderer.setContents(sessionContents2);
        } else {
            try {
                JSONObject js = new JSONObject(json);
                JSONObject template = js.optJSONObject("template");
                Iterator<String> keys = template.keys();
                SparseArray<JSONObject> templates = new SparseArray<>();
                while (keys.hasNext()) {
                    String key = keys.next();
                    templates.append(Integer.valueOf(key), template.optJSONObject(key));
                }
                ArrayList<ContentInfo> sessionContents;
                JSONObject t = templates.get(sessionContents2.size());
                if (t != null) {
                    sessionContents = TimelineLayer.parseClipInfos(t, sessionContents2, sessionIndex);
                } else {
                    sessionContents = TimelineLayer.parseClipInfos(templates.get(0), sessionContents2, sessionIndex);
                }
                // Parse content actions
                JSONArray ca = optVariantArray(js, "content_action", sessionIndex);
                List<ParamFilter> actionLst = parseContentActions(ca);
                renderer.getTimelineLayer().setEffects(actionLst);
                renderer.getTimelineLayer().release();
                renderer.setContents(sessionContents);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
