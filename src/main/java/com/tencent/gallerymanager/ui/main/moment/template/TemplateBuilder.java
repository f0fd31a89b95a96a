/*
 * Builds a renderer for a moment session and loads it with the template JSON cached for that
 * session. buildSession creates the renderer, then selectContents calls buildFromClips or
 * buildFromPhotos, depending on the template's selected flag, to produce one ContentInfo per
 * template slot. Each slot's duration is converted from milliseconds to frames at 30 per second
 * and stored in startIndex. For video items, a per-path map records how many frames earlier slots
 * have already taken, so repeated uses of one video get increasing offsets. TemplateApplier.apply
 * then lays this list onto the renderer.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.main.moment.model.ContentInfo;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Builds a {@link BaseMomentRenderer} for a {@link MomentSession} from its template
 * configuration.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class TemplateBuilder {

    /**
     * A null session yields null. If there is no cached JSON, the renderer is returned without any
     * template applied.
     */
    public static BaseMomentRenderer buildSession(MomentSession session) {
        if (session == null) {
            return null;
        }
        boolean specialTextureEnabled = session.isSpecialTemplate();
        boolean newVersionTemplate = session.isLatestVersionTemplate();
        BaseMomentRenderer renderer = new BaseMomentRenderer(session, session.getPlaybackIndex(),
                specialTextureEnabled, newVersionTemplate);

        String json = TemplateSquareCache.getSourceKey(session);
        if (json != null) {
            // Any exception from parsing or applying is caught and printed, so the caller still
            // gets a renderer, possibly only partly configured.
            try {
                JSONObject config = new JSONObject(json);
                ArrayList<ContentInfo> contentInfos = selectContents(session);
                TemplateApplier.apply(renderer, config, session.getPlaybackIndex(), contentInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return renderer;
    }


    /**
     * Copies field by field, so the rect and image objects are shared with the source. Only scalar
     * fields such as startIndex can be changed on the copy without affecting the original.
     */
    private static ContentInfo copyContent(ContentInfo content) {
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.cropRect = content.cropRect;
        contentInfo.type = content.type;
        contentInfo.imageInfo = content.imageInfo;
        contentInfo.displayRect = content.displayRect;
        contentInfo.startIndex = content.startIndex;
        contentInfo.endIndex = content.endIndex;
        contentInfo.faceFusionInfo = content.faceFusionInfo;
        return contentInfo;
    }

    /** Reference frame size the images are fitted to. */
    private static final float LAYOUT_WIDTH = 540f;
    private static final float LAYOUT_HEIGHT = 960f;

    /**
     * Creates a single-image {@link ContentInfo}, fitting the image to the 540x960 frame and
     * cropping it to that frame.
     */
    private static ContentInfo createContentFromImage(ImageInfo imageInfo) {
        // Starts with a full crop so the image's full pixel size is what gets fitted to the frame.
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.cropRect = new RectF(0, 0, 1, 1);
        ImageInfoUtils.loadMetadata(imageInfo, false);
        // At 0 or 180 degrees the stored width and height are used as they are; at 90 or 270 they
        // are swapped.
        boolean rotate = imageInfo.orientation % 180 == 0;
        int imageWidth = rotate ? imageInfo.width : imageInfo.height;
        int imageHeight = rotate ? imageInfo.height : imageInfo.width;
        RectF rectF = new RectF(0, 0, LAYOUT_WIDTH, LAYOUT_HEIGHT);
        RectF itemRectF = new RectF(
                contentInfo.cropRect.left * imageWidth,
                contentInfo.cropRect.top * imageHeight,
                contentInfo.cropRect.right * imageWidth,
                contentInfo.cropRect.bottom * imageHeight
        );
        Matrix matrix = new Matrix();
        // CENTER scales by the smaller ratio so the whole image fits. For example, 1000x4000
        // scales by 0.24 to 240x960, centred at left 150.
        matrix.setRectToRect(itemRectF, rectF, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(itemRectF);
        // A result narrower than the frame is scaled about its centre until it is 540 wide. The
        // 240x960 case scales by 2.25 to 540x2160, with top at -600.
        if (itemRectF.width() < LAYOUT_WIDTH) {
            matrix.reset();
            float scale = LAYOUT_WIDTH / itemRectF.width();
            matrix.setScale(scale, scale, itemRectF.centerX(), itemRectF.centerY());
            matrix.mapRect(itemRectF);
        }
        // The display rect is normalised to the frame and clipped to 0..1. In the example it
        // becomes 0,0,1,1.
        contentInfo.displayRect = new RectF(itemRectF.left / LAYOUT_WIDTH, itemRectF.top / LAYOUT_HEIGHT,
                itemRectF.right / LAYOUT_WIDTH, itemRectF.bottom / LAYOUT_HEIGHT);
        contentInfo.displayRect.intersect(0, 0, 1, 1);
        // Only the vertical crop is recomputed, as the part of the scaled image inside the frame.
        // In the example top is 600/2160, about 0.278, and bottom is 1560/2160, about 0.722.
        contentInfo.cropRect.set(0, (0 - itemRectF.top) / itemRectF.height(),
                1, (LAYOUT_HEIGHT - itemRectF.top) / itemRectF.height());
        contentInfo.cropRect.intersect(0, 0, 1, 1);
        contentInfo.type = 0;
        contentInfo.imageInfo = imageInfo;
        return contentInfo;
    }

    /**
     * Without a template item there are no slots, so an empty list is returned.
     */
    private static ArrayList<ContentInfo> selectContents(MomentSession session) {
        TemplateConfigItem config = session.getTemplateItem();
        if (config != null) {
            if (config.selected) {
                return buildFromClips(session);
            }
            return buildFromPhotos(session);
        }
        return new ArrayList<>();
    }



    /** Builds a content list that cycles through the picked photos with configured durations. */
    private static ArrayList<ContentInfo> buildFromPhotos(MomentSession session) {
        TemplateConfigItem config = session.getTemplateItem();
        ArrayList<ContentInfo> contents = session.getContentInfos();
        ArrayList<ContentInfo> result;
        HashMap<String, Integer> videoOffsets = new HashMap<>();
        // With no prepared contents, one item is made per configured duration from the session
        // images, cycling through them by index modulo the image count.
        if (CollectionUtils.isCollectionEmpty(contents)) {
            result = new ArrayList<>();
            ArrayList<ImageInfo> imageInfos = session.getImages();
            for (int i = 0; i < config.imageDurations.size(); i++) {
                // Converts a slot duration in milliseconds to frames at 30 per second. For
                // example, 2000 ms becomes 60 frames.
                int duration = (int) (config.imageDurations.get(i) / 1000f * 30);
                ImageInfo imageInfo = imageInfos.get(i % imageInfos.size());
                ContentInfo contentInfo = createContentFromImage(imageInfo);
                contentInfo.startIndex = duration;
                result.add(contentInfo);
                if (ImageInfoUtils.isVideo(imageInfo)) {
                    Integer videoPre = videoOffsets.get(imageInfo.path);
                    if (videoPre == null) {
                        videoPre = 0;
                    }
                    // The offset only advances while the running frame total times 33 stays within
                    // imageInfo.cloudId. A 60-frame slot used twice needs 1980, then 3960. When
                    // the check passes, the earlier total times 33000 is stored in type; otherwise
                    // type keeps its prior value.
                    if ((videoPre + duration) * 33 <= imageInfo.cloudId) {
                        contentInfo.type = videoPre * 33 * 1000;
                        videoOffsets.put(imageInfo.path, videoPre + duration);
                    }
                }
            }
        } else {
            // Existing contents are copied first, so a content reused in several slots still gets
            // its own startIndex and type.
            result = new ArrayList<>();
            int iMax = contents.size();
            for (int i = 0; i < config.imageDurations.size(); i++) {
                result.add(copyContent(contents.get(i % iMax)));
            }
            for (int i = 0; i < config.imageDurations.size(); i++) {
                int duration = (int) (config.imageDurations.get(i) / 1000f * 30);
                ContentInfo contentInfo = result.get(i);
                contentInfo.startIndex = duration;
                if (ImageInfoUtils.isVideo(contentInfo.imageInfo)) {
                    Integer videoPre = videoOffsets.get(contentInfo.imageInfo.path);
                    if (videoPre == null) {
                        videoPre = 0;
                    }
                    if ((videoPre + duration) * 33 <= contentInfo.imageInfo.cloudId) {
                        contentInfo.type = videoPre * 33 * 1000;
                        videoOffsets.put(contentInfo.imageInfo.path, videoPre + duration);
                    }
                }
            }
        }
        return result;
    }

    /** Builds a content list trimmed to the template slots, each with a configured duration. */
    private static ArrayList<ContentInfo> buildFromClips(MomentSession session) {
        TemplateConfigItem config = session.getTemplateItem();
        ArrayList<ContentInfo> contents = session.getContentInfos();
        ArrayList<ContentInfo> result;
        HashMap<String, Integer> videoOffsets = new HashMap<>();
        // With no prepared contents, one item is made per session image until either the images or
        // the configured durations run out; nothing is cycled.
        if (CollectionUtils.isCollectionEmpty(contents)) {
            result = new ArrayList<>();
            ArrayList<ImageInfo> imageInfos = session.getImages();
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageInfo imageInfo = imageInfos.get(i);
                if (i >= config.imageDurations.size()) {
                    return result;
                }
                int duration = (int) (config.imageDurations.get(i) / 1000f * 30);
                ContentInfo contentInfo = createContentFromImage(imageInfo);
                contentInfo.startIndex = duration;
                result.add(contentInfo);
                if (ImageInfoUtils.isVideo(imageInfo)) {
                    Integer videoPre = videoOffsets.get(imageInfo.path);
                    if (videoPre == null) {
                        videoPre = 0;
                    }
                    if ((videoPre + duration) * 33 <= imageInfo.cloudId) {
                        contentInfo.type = videoPre * 33 * 1000;
                        videoOffsets.put(imageInfo.path, videoPre + duration);
                    }
                }
            }
        } else {
            // Only the list is new. Its elements are the session's own ContentInfo objects, so
            // setting startIndex and type below changes them in place.
            result = new ArrayList<>(
                    contents.subList(0, Math.min(contents.size(), config.imageDurations.size())));
            for (int i = 0; i < result.size(); i++) {
                ContentInfo contentInfo = result.get(i);
                int duration = (int) (config.imageDurations.get(i) / 1000f * 30); // 1000ms --> 30帧
                contentInfo.startIndex = duration;
                if (ImageInfoUtils.isVideo(contentInfo.imageInfo)) {
                    Integer videoPre = videoOffsets.get(contentInfo.imageInfo.path);
                    if (videoPre == null) {
                        videoPre = 0;
                    }
                    // Uses the same per-path video offset rule as buildFromPhotos.
                    if ((videoPre + duration) * 33 <= contentInfo.imageInfo.cloudId) {
                        contentInfo.type = videoPre * 33 * 1000;
                        videoOffsets.put(contentInfo.imageInfo.path, videoPre + duration);
                    }
                }
            }
        }
        return result;
    }

}
