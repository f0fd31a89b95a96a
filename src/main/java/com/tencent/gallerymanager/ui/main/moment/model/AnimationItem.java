/*
 * Turns a moment resource's JSON info into an animation entry with resolved file paths and a
 * frame-based start, and keeps the resource for identity checks. equals and hashCode depend on
 * type: type 0 items match by index, types 6 and 7 by resource id, and other types only by
 * reference.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationItem {

    public static final int[] FRAME_ORDER = {105, 123, 124, 106, 116, 125, 120, 115};

    public int type = 0;

    public String path;

    public String videoPath;

    public int startFrame = 0;

    public boolean loop = true;

    public int index;

    public MomentResource resource;

    /**
     * Returns null only when info is not valid JSON.
     */
    public static AnimationItem fromResource(MomentResource resource) {
        try {
            AnimationItem animationItem = new AnimationItem();
            animationItem.type = resource.type;
            JSONObject info = new JSONObject(resource.info);
            animationItem.path = resource.localPath + File.separator + info.optString("path");
            // Without "path_V" the video path reuses the image path.
            if (info.has("path_V")) {
                animationItem.videoPath = resource.localPath + File.separator +
                        info.optString("path_V");
            } else {
                animationItem.videoPath = animationItem.path;
            }
            animationItem.startFrame = info.optInt("start", 0);
            // Start is divided by 33 and rounded, so 1000 gives 30.3 and is stored as 30.
            animationItem.startFrame = Math.round(animationItem.startFrame / 33.0f);
            animationItem.loop = info.optBoolean("loop", true);
            animationItem.resource = resource;
            return animationItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AnimationItem)) {
            return false;
        }
        AnimationItem that = (AnimationItem) o;
        if (type != that.type) {
            return false;
        }
        if (type == 0) {
            return index == that.index;
        }
        if (type == 6 || type == 7) {
            // A null resource on either side makes them unequal.
            if (resource != null && that.resource != null) {
                return resource.resourceId == that.resource.resourceId;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = type;
        if (type == 0) {
            result = 31 * result + index;
        } else if ((type == 6 || type == 7) && resource != null) {
            result = 31 * result + String.valueOf(resource.resourceId).hashCode();
        }
        return result;
    }
}
