/*
 * Turns MomentResource entries into DrawableData descriptions by parsing each resource's JSON info
 * string. The resource type picks a builder and the layerType it stamps: 1 gives 200, 2 gives 201,
 * 4 gives 202, 5 gives 203, 102 gives 204, and any other type gives null. The builders for 200 to
 * 203 parse the same fields into a TextStyle tag. Those fields are asset paths joined to
 * localPath, centre offsets and target sizes with vertical variants, timing rounded after dividing
 * by 33, the action array and face settings. The 204 builder reads only offsets, font size, timing
 * and actions into a TextConfig. Unparseable JSON makes a builder return null, and createList
 * drops such results.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import com.tencent.gallerymanager.ui.main.moment.editable.DrawableData;
import com.tencent.gallerymanager.ui.main.moment.model.MomentResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; each call builds a fresh DrawableData.
 */
public class EffectFactory {

    /**
     * Returns exactly what createByType returns, including null for an unmatched type or malformed
     * JSON, so callers must check the result.
     */
    public static DrawableData create(MomentResource resource, int canvas) {
        return createByType(resource, canvas);
    }

    /**
     * Output keeps input order but skips null results, so it can be shorter than the input. A null
     * or empty input gives an empty list, never null. For example, types 1, 3 and 102 produce two
     * entries, with layerType 200 and 204.
     */
    public static List<DrawableData> createList(List<MomentResource> list, int canvasSize) {
        List<DrawableData> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DrawableData tmp = createByType(list.get(i), canvasSize);
                if (tmp != null) {
                    result.add(tmp);
                }
            }
        }
        return result;
    }

    /**
     * canvasSize is accepted but no builder here uses it. The switch has no default branch, so an
     * unmatched type such as 3 leaves data null.
     */
    public static DrawableData createByType(MomentResource resource, int canvasSize) {
        DrawableData data = null;
        switch (resource.type) {
            case 1:
                data = createType200(resource);
                break;
            case 2:
                data = createType201(resource);
                break;
            case 4:
                data = createType202(resource);
                break;
            case 5:
                data = createType203(resource);
                break;
            case 102:
                data = createType204(resource);
                break;
        }
        return data;
    }

    private static DrawableData createType200(MomentResource resource) {
        DrawableData result = new DrawableData();
        result.layerType = 200;
        DrawableData.TextStyle textStyle = new DrawableData.TextStyle();
        textStyle.resourceId = resource.resourceId;
        try {
            // The constructor throws JSONException on malformed info, and the catch below turns
            // that into a null result.
            JSONObject object = new JSONObject(resource.info);
            // The asset path is localPath, the platform separator, then the "path" value. A
            // localPath of /a/b with path img.png gives /a/b/img.png.
            textStyle.path = resource.localPath + File.separator + object.optString("path");
            // When path_V is absent the vertical path is the same string as the horizontal one.
            if (object.has("path_V")) {
                textStyle.pathV = resource.localPath + File.separator + object.optString("path_V");
            } else {
                textStyle.pathV = textStyle.path;
            }
            textStyle.coverImage = resource.coverImage;

            // Read as two floats. If the key is missing xPoints is not assigned here, and a
            // missing element comes back from optDouble as NaN.
            JSONArray jsonArrayCenterOffset = object.optJSONArray("centerOffset");
            if (jsonArrayCenterOffset != null) {
                result.xPoints = new float[]{(float) jsonArrayCenterOffset.optDouble(0), (float) jsonArrayCenterOffset.optDouble(1)};
            }

            // Only when the key is absent does yPoints share the very same array instance as
            // xPoints, so a change to one shows in both. If the key is present but not an array,
            // yPoints is not assigned.
            if (object.has("centerOffset_V")) {
                JSONArray jsonArrayCenterOffsetV = object.optJSONArray("centerOffset_V");
                if (jsonArrayCenterOffsetV != null)
                    result.yPoints = new float[]{(float) jsonArrayCenterOffsetV.optDouble(0), (float) jsonArrayCenterOffsetV.optDouble(1)};
            } else {
                result.yPoints = result.xPoints;
            }

            // Read as two ints, with optInt giving 0 for a missing element.
            JSONArray jsonArrayTargetSize = object.optJSONArray("targetSize");
            if (jsonArrayTargetSize != null)
                result.xOffsets = new int[]{jsonArrayTargetSize.optInt(0), jsonArrayTargetSize.optInt(1)};

            // Same fallback rule as centerOffset_V: shared array when absent, unassigned when
            // present but not an array.
            if (object.has("targetSize_V")) {
                JSONArray jsonArrayTargetSizeV = object.optJSONArray("targetSize_V");
                if (jsonArrayTargetSizeV != null)
                    result.yOffsets = new int[]{jsonArrayTargetSizeV.optInt(0), jsonArrayTargetSizeV.optInt(1)};
            } else {
                result.yOffsets = result.xOffsets;
            }

            // Missing start or duration count as 0. Each is divided by 33 and rounded: start 1000
            // gives 30.30, then 30, and duration 500 gives 15.15, then 15. The first result goes
            // into width and the second into height.
            int actionStartTime = object.optInt("start");
            int actionDuration = object.optInt("duration");
            int frameIndex = Math.round(actionStartTime / 33f);
            int frameCount = Math.round(actionDuration / 33f);
            result.width = frameIndex;
            result.height = frameCount;

            // Null when "action" is missing or is not an array.
            result.jsonData = object.optJSONArray("action");

            // Defaults are 0 for faceFeatureType and 1.0 for faceScale. faceCenterOffset is left
            // unassigned when its key is missing.
            textStyle.faceFeatureType = object.optInt("faceFeatureType", 0);
            textStyle.faceScale = (float) object.optDouble("faceScale", 1.0d);
            JSONArray jsonArrayFaceCenterOffset = object.optJSONArray("faceCenterOffset");
            if (jsonArrayFaceCenterOffset != null)
                textStyle.faceCenterOffset = new float[]{(float) jsonArrayFaceCenterOffset.optDouble(0), (float) jsonArrayFaceCenterOffset.optDouble(1)};

            // The tag is attached only if parsing got this far without an exception.
            result.tag = textStyle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Same parsing as createType200. Only the stamped layerType differs: 203, chosen for resource
     * type 5.
     */
    private static DrawableData createType203(MomentResource resource) {
        DrawableData result = new DrawableData();
        result.layerType = 203;

        DrawableData.TextStyle textStyle = new DrawableData.TextStyle();
        textStyle.resourceId = resource.resourceId;

        try {
            JSONObject object = new JSONObject(resource.info);
            textStyle.path = resource.localPath + File.separator + object.optString("path");

            if (object.has("path_V")) {
                textStyle.pathV = resource.localPath + File.separator + object.optString("path_V");
            } else {
                textStyle.pathV = textStyle.path;
            }
            // The cover image comes from the resource itself, not from the JSON.
            textStyle.coverImage = resource.coverImage;

            JSONArray jsonArrayCenterOffset = object.optJSONArray("centerOffset");
            if (jsonArrayCenterOffset != null) {
                result.xPoints = new float[]{(float) jsonArrayCenterOffset.optDouble(0), (float) jsonArrayCenterOffset.optDouble(1)};
            }

            if (object.has("centerOffset_V")) {
                JSONArray jsonArrayCenterOffsetV = object.optJSONArray("centerOffset_V");
                if (jsonArrayCenterOffsetV != null) {
                    result.yPoints = new float[]{(float) jsonArrayCenterOffsetV.optDouble(0), (float) jsonArrayCenterOffsetV.optDouble(1)};
                }
            } else {
                result.yPoints = result.xPoints;
            }

            JSONArray jsonArrayTargetSize = object.optJSONArray("targetSize");
            if (jsonArrayTargetSize != null) {
                result.xOffsets = new int[]{jsonArrayTargetSize.optInt(0), jsonArrayTargetSize.optInt(1)};
            }

            if (object.has("targetSize_V")) {
                JSONArray jsonArrayTargetSizeV = object.optJSONArray("targetSize_V");
                if (jsonArrayTargetSizeV != null)
                    result.yOffsets = new int[]{jsonArrayTargetSizeV.optInt(0), jsonArrayTargetSizeV.optInt(1)};
            } else {
                result.yOffsets = result.xOffsets;
            }
            // Rounding can reach zero. Start 50 gives 1.52, then 2, while duration 16 gives 0.48,
            // then 0.
            int actionStartTime = object.optInt("start");
            int actionDuration = object.optInt("duration");
            int frameIndex = Math.round(actionStartTime / 33f);
            int frameCount = Math.round(actionDuration / 33f);
            result.width = frameIndex;
            result.height = frameCount;

            result.jsonData = object.optJSONArray("action");

            // Face settings keep the same defaults as in the other TextStyle builders.
            textStyle.faceFeatureType = object.optInt("faceFeatureType", 0);
            textStyle.faceScale = (float) object.optDouble("faceScale", 1.0d);
            JSONArray jsonArrayFaceCenterOffset = object.optJSONArray("faceCenterOffset");
            if (jsonArrayFaceCenterOffset != null)
                textStyle.faceCenterOffset = new float[]{(float) jsonArrayFaceCenterOffset.optDouble(0), (float) jsonArrayFaceCenterOffset.optDouble(1)};

            // Set only on successful parsing. Otherwise the catch returns null and the partly
            // filled object is dropped.
            result.tag = textStyle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }


    /**
     * Chosen for resource type 102. It fills a TextConfig rather than a TextStyle and reads no
     * resourceId, asset paths, cover image, target sizes or face settings, so xOffsets and
     * yOffsets are not assigned here.
     */
    private static DrawableData createType204(MomentResource resource) {
        DrawableData result = new DrawableData();
        result.layerType = 204;

        DrawableData.TextConfig textStyle = new DrawableData.TextConfig();


        try {
            JSONObject object = new JSONObject(resource.info);
            // Same horizontal and vertical centre-offset reading as the TextStyle builders,
            // including the shared-array fallback when centerOffset_V is absent.
            JSONArray jsonArrayCenterOffset = object.optJSONArray("centerOffset");
            if (jsonArrayCenterOffset != null) {
                result.xPoints = new float[]{(float) jsonArrayCenterOffset.optDouble(0), (float) jsonArrayCenterOffset.optDouble(1)};
            }

            if (object.has("centerOffset_V")) {
                JSONArray jsonArrayCenterOffsetV = object.optJSONArray("centerOffset_V");
                if (jsonArrayCenterOffsetV != null) {
                    result.yPoints = new float[]{(float) jsonArrayCenterOffsetV.optDouble(0), (float) jsonArrayCenterOffsetV.optDouble(1)};
                }
            } else {
                result.yPoints = result.xPoints;
            }

            // optInt gives 0 when font-size is missing or not numeric.
            textStyle.textSize = object.optInt("font-size");

            // Example: start 3300 gives exactly 100, and duration 2000 gives 60.61, then 61. These
            // land in width and height as in the other builders.
            int actionStartTime = object.optInt("start");
            int actionDuration = object.optInt("duration");
            int frameIndex = Math.round(actionStartTime / 33f);
            int frameCount = Math.round(actionDuration / 33f);
            result.width = frameIndex;
            result.height = frameCount;

            result.jsonData = object.optJSONArray("action");

            // The TextConfig becomes the tag only when parsing succeeded.
            result.tag = textStyle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    /**
     * Same parsing as createType200, stamped 201 and chosen for resource type 2.
     */
    private static DrawableData createType201(MomentResource resource) {
        DrawableData result = new DrawableData();
        result.layerType = 201;
        DrawableData.TextStyle textStyle = new DrawableData.TextStyle();
        textStyle.resourceId = resource.resourceId;
        try {
            JSONObject object = new JSONObject(resource.info);
            textStyle.path = resource.localPath + File.separator + object.optString("path");
            if (object.has("path_V")) {
                textStyle.pathV = resource.localPath + File.separator + object.optString("path_V");
            } else {
                textStyle.pathV = textStyle.path;
            }

            // Taken from the resource's own field, independent of the JSON content.
            textStyle.coverImage = resource.coverImage;

            JSONArray jsonArrayCenterOffset = object.optJSONArray("centerOffset");
            if (jsonArrayCenterOffset != null) {
                result.xPoints = new float[]{(float) jsonArrayCenterOffset.optDouble(0), (float) jsonArrayCenterOffset.optDouble(1)};
            }

            if (object.has("centerOffset_V")) {
                JSONArray jsonArrayCenterOffsetV = object.optJSONArray("centerOffset_V");
                if (jsonArrayCenterOffsetV != null) {
                    result.yPoints = new float[]{(float) jsonArrayCenterOffsetV.optDouble(0), (float) jsonArrayCenterOffsetV.optDouble(1)};
                }
            } else {
                result.yPoints = result.xPoints;
            }

            // A missing targetSize leaves xOffsets unassigned. The yOffsets fallback below then
            // copies that same unassigned reference.
            JSONArray jsonArrayTargetSize = object.optJSONArray("targetSize");
            if (jsonArrayTargetSize != null) {
                result.xOffsets = new int[]{jsonArrayTargetSize.optInt(0), jsonArrayTargetSize.optInt(1)};
            }

            if (object.has("targetSize_V")) {
                JSONArray jsonArrayTargetSizeV = object.optJSONArray("targetSize_V");
                if (jsonArrayTargetSizeV != null)
                    result.yOffsets = new int[]{jsonArrayTargetSizeV.optInt(0), jsonArrayTargetSizeV.optInt(1)};
            } else {
                result.yOffsets = result.xOffsets;
            }

            // Example: start 66 gives exactly 2, and duration 99 gives exactly 3.
            int actionStartTime = object.optInt("start");
            int actionDuration = object.optInt("duration");
            int frameIndex = Math.round(actionStartTime / 33f);
            int frameCount = Math.round(actionDuration / 33f);
            result.width = frameIndex;
            result.height = frameCount;

            result.jsonData = object.optJSONArray("action");

            textStyle.faceFeatureType = object.optInt("faceFeatureType", 0);
            textStyle.faceScale = (float) object.optDouble("faceScale", 1.0d);
            JSONArray jsonArrayFaceCenterOffset = object.optJSONArray("faceCenterOffset");
            if (jsonArrayFaceCenterOffset != null)
                textStyle.faceCenterOffset = new float[]{(float) jsonArrayFaceCenterOffset.optDouble(0), (float) jsonArrayFaceCenterOffset.optDouble(1)};

            // Attached only after every field above has been read.
            result.tag = textStyle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Same parsing as createType200, stamped 202 and chosen for resource type 4.
     */
    private static DrawableData createType202(MomentResource resource) {
        DrawableData result = new DrawableData();
        result.layerType = 202;

        DrawableData.TextStyle textStyle = new DrawableData.TextStyle();
        textStyle.resourceId = resource.resourceId;
        try {
            JSONObject object = new JSONObject(resource.info);
            // Relative paths in the JSON are resolved against the resource's localPath with the
            // platform separator.
            textStyle.path = resource.localPath + File.separator + object.optString("path");
            if (object.has("path_V")) {
                textStyle.pathV = resource.localPath + File.separator + object.optString("path_V");
            } else {
                textStyle.pathV = textStyle.path;
            }

            textStyle.coverImage = resource.coverImage;

            JSONArray jsonArrayCenterOffset = object.optJSONArray("centerOffset");
            if (jsonArrayCenterOffset != null) {
                result.xPoints = new float[]{(float) jsonArrayCenterOffset.optDouble(0), (float) jsonArrayCenterOffset.optDouble(1)};
            }

            if (object.has("centerOffset_V")) {
                JSONArray jsonArrayCenterOffsetV = object.optJSONArray("centerOffset_V");
                if (jsonArrayCenterOffsetV != null) {
                    result.yPoints = new float[]{(float) jsonArrayCenterOffsetV.optDouble(0), (float) jsonArrayCenterOffsetV.optDouble(1)};
                }
            } else {
                result.yPoints = result.xPoints;
            }

            JSONArray jsonArrayTargetSize = object.optJSONArray("targetSize");
            if (jsonArrayTargetSize != null) {
                result.xOffsets = new int[]{jsonArrayTargetSize.optInt(0), jsonArrayTargetSize.optInt(1)};
            }

            // If targetSize_V is present but not an array, yOffsets is not assigned, even when
            // xOffsets was set.
            if (object.has("targetSize_V")) {
                JSONArray jsonArrayTargetSizeV = object.optJSONArray("targetSize_V");
                if (jsonArrayTargetSizeV != null)
                    result.yOffsets = new int[]{jsonArrayTargetSizeV.optInt(0), jsonArrayTargetSizeV.optInt(1)};
            } else {
                result.yOffsets = result.xOffsets;
            }

            // Example: start 1650 gives exactly 50, and duration 1666 gives 50.48, then 50.
            int actionStartTime = object.optInt("start");
            int actionDuration = object.optInt("duration");
            int frameIndex = Math.round(actionStartTime / 33f);
            int frameCount = Math.round(actionDuration / 33f);
            result.width = frameIndex;
            result.height = frameCount;

            result.jsonData = object.optJSONArray("action");

            textStyle.faceFeatureType = object.optInt("faceFeatureType", 0);
            textStyle.faceScale = (float) object.optDouble("faceScale", 1.0d);
            JSONArray jsonArrayFaceCenterOffset = object.optJSONArray("faceCenterOffset");
            if (jsonArrayFaceCenterOffset != null)
                textStyle.faceCenterOffset = new float[]{(float) jsonArrayFaceCenterOffset.optDouble(0), (float) jsonArrayFaceCenterOffset.optDouble(1)};

            // Reached only when the JSONObject was built, so a DrawableData returned from here
            // always carries its TextStyle tag.
            result.tag = textStyle;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
