/*
 * Builds the filter or filter chain for a list of filter IDs, and assembles the automatic
 * SMART_BEAUTY chain from image statistics and classifier tags. Statistics are measured on a
 * downscaled copy of the bitmap and cached per AbsImageInfo. Plain filters are cached per ID in
 * FilterCache. BEAUTY2 and the smart-chain filters are built fresh each time, because their
 * settings depend on the image. Brightness and saturation become filter strengths through
 * interpolate. release empties both caches.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.SparseArray;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.service.category.TagClassifier;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.smartbeauty.filter.AutoFilter;
import com.tencent.gallerymanager.smartbeauty.filter.BeautyV2Filter;
import com.tencent.gallerymanager.smartbeauty.filter.FilterHelper;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ParamFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SaturationFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SimpleSaturationFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SkinRegionFilter;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SmartBeautyProcessor {
    private Context context;
    private FilterCache filterCache;
    private HashMap<AbsImageInfo, BootstrapManager.ImageStats> thumbnailCache = new HashMap<>();

    /**
     * Target length, in pixels, of the longer side of the copy that statistics are measured on.
     */
    private float scaleSize = 300f;
    /**
     * Keeps one filter per ID, so every caller asking for the same ID receives the same object.
     */
    public static class FilterCache {
        private SparseArray<ImageFilter> filters;
        private Context context;

        public FilterCache(Context context) {
            this.context = context;
            filters = new SparseArray<ImageFilter>();
        }

        public void clear() {
            filters.clear();
        }

        /**
         * Creates the filter on first request and stores it. A null result is not stored. A
         * FilterHelper is returned without being stored, so each such request builds a new one.
         */
        public ImageFilter getFilter(int filterType) {
            if (filters.get(filterType) == null) {
                ImageFilter filter = FilterFactory.createFilter(filterType, context);
                if (filter == null) {
                    return null;
                }
                if (filter instanceof FilterHelper) {
                    return filter;
                }
                filters.put(filterType, filter);
            }
            return filters.get(filterType);
        }

    }

    public SmartBeautyProcessor(Context context) {
        this.context = context;
        this.filterCache = new FilterCache(context);
    }

    public void release() {
        thumbnailCache.clear();
        filterCache.clear();
    }

    /**
     * Reuses cached stats for imageInfo; otherwise it scales original so its longer side equals
     * scaleSize and analyzes that copy. For example, 4000x3000 gives a scale of 300/4000 = 0.075
     * and a 300x225 copy. With a null imageInfo the lookup is skipped, so stats are computed on
     * every call.
     */
    private BootstrapManager.ImageStats getImageStats(AbsImageInfo imageInfo, Bitmap original) {
        BootstrapManager.ImageStats stats = imageInfo == null ? null : thumbnailCache.get(imageInfo);
        if (stats == null) {
            Matrix matrix = new Matrix();
            float scale = (original.getWidth() >= original.getHeight()) ? (scaleSize / original.getWidth()) : (scaleSize / original.getHeight());
            matrix.postScale(scale,scale);
            Bitmap navImage = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),matrix,true);
            stats = BootstrapManager.analyze(navImage);
            thumbnailCache.put(imageInfo, stats);
        }

        return stats;
    }

    /**
     * Sets the BeautyV2Filter's strength from brightness and tags and returns the same object.
     * Missing stats are fetched through getImageStats. image must be non-null, because its tagIds
     * are read.
     */
    private BeautyV2Filter applyPortraitParams(
            BeautyV2Filter beautyFilter,
            Bitmap bitmap, AbsImageInfo image,
            BootstrapManager.ImageStats stats,
            boolean isSceneryMode) {
        if(stats == null){
            stats = getImageStats(image, bitmap);
        }
        // Darker images get more luminance lift: light 70 or less gives 0.77, 200 or more gives 0,
        // and 135 gives 0.77 - 0.77*65/130 = 0.385. Contrast follows the same shape, from 0.5 down
        // to 0.1.
        float targetLumance = interpolate(stats.light,70,0.77f,200,0f);
        float rouguan = interpolate(stats.light,70,0.5f,200,0.1f);
        beautyFilter.setLuminance(targetLumance);
        beautyFilter.setContrast(rouguan);
        String paramString = "averLignt, lumance, rouguan"+stats.light+","+targetLumance+","+rouguan;
        Set<Integer> tagSet = new HashSet<Integer>(image.tagIds);
        // Tag 2 is checked first, so an image tagged both 2 and 16 gets 0.3, not 0.33. An image
        // with none of 2, 16 or 5 gets 0.15.
        if (tagSet.contains(2)) {
            beautyFilter.setIntensity(0.3F);
        }
        else if (tagSet.contains(16) || tagSet.contains(5)) {
            beautyFilter.setIntensity(0.33F);
        }
        else {
            beautyFilter.setIntensity(0.15F);
        }

        return beautyFilter;
    }

    /**
     * Always starts the list with an AutoFilter; tags may then add a BeautyV2Filter and at most
     * one scene filter. A non-null listener may receive one status for the portrait step and
     * another for the scene step. A null image stops after the AutoFilter.
     */
    private ArrayList<ImageFilter> buildAutoFilters(Bitmap bitmap, AbsImageInfo image, StatusListener listener) {
        long calculTime = System.currentTimeMillis();
        BootstrapManager.ImageStats stats = getImageStats(image, bitmap);
        calculTime = System.currentTimeMillis() - calculTime;
        String calculTimeString = "calcul " + calculTime + " averSaturation:" + stats.averageSaturation + " light:" + stats.light;

        ArrayList<ImageFilter> filterList = new ArrayList<ImageFilter>();

        AutoFilter autoFilter = (AutoFilter) FilterFactory.createFilter(FilterFactory.AUTO, context);
        autoFilter.setStats(stats);
        // Auto strength falls with brightness, from 0.5 at light 70 or less to 0.02 at 200 or
        // more. Light 135 gives 0.5 - 0.48*65/130 = 0.26.
        float autoScale = interpolate(stats.light, 70, 0.5f, 200, 0.02f);
        String autoScaleString = "averLignt, autoScale" + stats.light + "," + autoScale;
        autoFilter.setAutoScale(autoScale);
        filterList.add(autoFilter);

        if(image == null){
            //没有可供判断的图片 直接返回
            return filterList;
        }
        // 根据图像类型，插入增强滤镜
        Set<Integer> classTagSet = new HashSet<Integer>(image.tagIds);
        StringBuilder tagTypeLogStr = new StringBuilder();
        tagTypeLogStr.append("classTagSet:");
        for(Object object:classTagSet){
            tagTypeLogStr.append(TagClassifier.getTagName((Integer) object)+" ");
        }

        BeautyV2Filter beautyV2Filter = null;
        SkinRegionFilter skinRegionFilter = null;

        // Any of these tags adds the portrait step. The step also replaces the auto strength set
        // above with a gentler curve from 0.30 to 0.02, so light 135 gives 0.16.
        if(classTagSet.contains(65) || classTagSet.contains(1) || classTagSet.contains(2)
                || classTagSet.contains(4) ||classTagSet.contains(5) ||classTagSet.contains(11)
                ||classTagSet.contains(16) ||classTagSet.contains(18) ||classTagSet.contains(25)
                ||classTagSet.contains(41)
                ||classTagSet.contains(65)){

            float strengthHarris = interpolate(stats.light, 70, 0.30f, 200, 0.02f);
            String strengthHarrisString = "averLignt, autoScale" + stats.light + "," + strengthHarris;
            autoFilter.setAutoScale(strengthHarris);
            beautyV2Filter = (BeautyV2Filter) FilterFactory.createFilter(FilterFactory.BEAUTY2, context);
            //根据人像模式设置不同的磨皮参数
            beautyV2Filter = applyPortraitParams(beautyV2Filter,bitmap,image,stats,true);
            filterList.add(beautyV2Filter);
            // The skin-region filter is kept for two uses: the scenery branch hands it to
            // SaturationFilter, and the fallback branch uses it to tell that a portrait step ran.
            skinRegionFilter = beautyV2Filter.getSkinRegionFilter();
            if (listener != null) {
                listener.onStatus(GalleryActionUtils.getStringRes(R.string.human_beauty));
            }
        }
        // Scene branches are exclusive and are tested in the order 1002, 1001, 1003, so only the
        // first matching tag adds a filter.
        if(classTagSet.contains(1002)){
            //风景
            float factor = interpolate(stats.averageSaturation, 100, 1.3f, 200, 1.03f);
            // When a portrait step is present, SaturationFilter receives the skin-region filter
            // plus the factor and 1.0. Otherwise a SimpleSaturationFilter applies the factor
            // alone.
            if (skinRegionFilter != null) {
                SaturationFilter saturationFilter =
                        (SaturationFilter) FilterFactory.createFilter(FilterFactory.SATURATION_WITHOU_SKIN, context);
                saturationFilter.setSkinTexture(skinRegionFilter);
                saturationFilter.setSaturations(factor, 1.0f);
                filterList.add(saturationFilter);
            } else {
                SimpleSaturationFilter saturationFilter = (SimpleSaturationFilter) FilterFactory.createFilter(FilterFactory.SATURATION, context);
                saturationFilter.setSaturation(factor);
                filterList.add(saturationFilter);
            }
            if (listener != null) {
                listener.onStatus(GalleryActionUtils.getStringRes(R.string.scenery_beauty));
            }
        }else if(classTagSet.contains(1001)){
            //美食
            ParamFilter paramFilter = (ParamFilter) FilterFactory.createFilter(FilterFactory.FOCUSSOFT, context);
            float radius = interpolate(stats.light, 60, 0.9f, 200, 0.3f);
            paramFilter.setSmoothness(radius);
            filterList.add(paramFilter);
            if (listener != null) {
                listener.onStatus(GalleryActionUtils.getStringRes(R.string.food_beauty));
            }
        }else if(classTagSet.contains(1003)){
            ParamFilter paramFilter = (ParamFilter) FilterFactory.createFilter(FilterFactory.FOCUSSOFT, context);
            // Smoothness here runs from 0.7 down to 0.5 over the same brightness span, a narrower
            // range than the 0.9 to 0.3 used for 1001.
            float radius = interpolate(stats.light, 60, 0.7f, 200, 0.5f);
            paramFilter.setSmoothness(radius);
            filterList.add(paramFilter);
            if (listener != null) {
                listener.onStatus(GalleryActionUtils.getStringRes(R.string.smart_beauty));
            }
        }else{
            //其他
            if (skinRegionFilter == null) {
                float factor = interpolate(stats.averageSaturation, 100, 1.15f, 200, 1.03f);
                String factorString = "averSaturation, saturationScale" + stats.averageSaturation + "," + factor;
                SimpleSaturationFilter saturationFilter = (SimpleSaturationFilter) FilterFactory.createFilter(FilterFactory.SATURATION, context);
                saturationFilter.setSaturation(factor);
                filterList.add(saturationFilter);
                if (listener != null) {
                    listener.onStatus(GalleryActionUtils.getStringRes(R.string.smart_beauty));
                }
            }
        }
        return filterList;
    }

    /**
     * bitmap is used only to measure statistics; the returned FilterHelper wraps the whole
     * automatic chain.
     */
    public ImageFilter createSmartFilter(Bitmap bitmap, AbsImageInfo image,StatusListener listener) {
        ArrayList<ImageFilter> filterList = buildAutoFilters(bitmap, image, listener);
        return new FilterHelper(filterList);
    }

    /**
     * An empty array gives null. A single ID returns its filter unwrapped, except SMART_BEAUTY,
     * which comes back as a FilterHelper. Several IDs are flattened in order into one
     * FilterHelper, with SMART_BEAUTY contributing its whole chain. BEAUTY2 is built and tuned on
     * each call rather than taken from FilterCache.
     */
    public ImageFilter createFilters(int[] filterTypes, Bitmap navImage, AbsImageInfo image, StatusListener listener) {
        if (filterTypes.length == 0) {
            return null;
        }
        if (filterTypes.length == 1) {
            if (filterTypes[0] == FilterFactory.SMART_BEAUTY) {
                return createSmartFilter(navImage, image, listener);
            } else if (filterTypes[0] == FilterFactory.BEAUTY2) {
                BeautyV2Filter beautyFilter = (BeautyV2Filter) FilterFactory.createFilter(FilterFactory.BEAUTY2, context);
                beautyFilter = applyPortraitParams(beautyFilter,navImage,image,null,false);
                return beautyFilter;
            } else {
                return filterCache.getFilter(filterTypes[0]);
            }
        }
        ArrayList<ImageFilter> filterList = new ArrayList<ImageFilter>();
        for (int i = 0; i < filterTypes.length; i++) {
            if (filterTypes[i] == FilterFactory.SMART_BEAUTY) {
                ArrayList<ImageFilter> list = buildAutoFilters(navImage, image, listener);
                filterList.addAll(list);
            }else if (filterTypes[i] == FilterFactory.BEAUTY2) {
                BeautyV2Filter beautyFilter = (BeautyV2Filter) FilterFactory.createFilter(FilterFactory.BEAUTY2, context);
                beautyFilter = applyPortraitParams(beautyFilter,navImage,image,null,false);
                filterList.add(beautyFilter);
            } else {
                ImageFilter filter = filterCache.getFilter(filterTypes[i]);
                filterList.add(filter);
            }
        }
        if (filterList.size() == 0) {
            return null;
        }
        return new FilterHelper(filterList);
    }

    /**
     * Clamped linear map from [inmin, inmax] to [outmin, outmax]; outmin may exceed outmax for a
     * falling curve. Inputs at or past either end return that end's output, so equal inmin and
     * inmax never reach the division.
     */
    public static float interpolate(float ix, float inmin, float outmin, float inmax, float outmax) {
        if (ix <= inmin) {
            return outmin;
        } else if (ix >= inmax) {
            return outmax;
        } else {
            float range = outmax - outmin;
            float base = inmax - inmin;
            return (range / base) * (ix - inmin) + outmin;
        }
    }

    /**
     * Receives short status strings while the smart chain is assembled; buildAutoFilters calls it
     * directly on the calling thread.
     */
    interface StatusListener {
        void onStatus(String statusString);
    }
}
