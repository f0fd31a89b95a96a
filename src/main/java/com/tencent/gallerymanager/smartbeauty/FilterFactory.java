/*
 * Maps integer filter IDs to image filter objects, display labels and sample thumbnails, and lists
 * the IDs the picker offers. createFilter, getFilterName and getFilterThumbRes are separate
 * switches over the same constants. An ID added to one switch must be added to the others by hand,
 * or it falls to their default branch: null, null, or the generic source thumbnail. SMART_BEAUTY
 * and ORIG have labels and thumbnails but no filter here. SmartBeautyProcessor assembles the smart
 * chain, and LoadImageRunnable shows the untouched source bitmap for ORIG.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.content.Context;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.smartbeauty.filter.AmaroFilter;
import com.tencent.gallerymanager.smartbeauty.filter.AntiqueFilter;
import com.tencent.gallerymanager.smartbeauty.filter.AutoFilter;
import com.tencent.gallerymanager.smartbeauty.filter.BeautyFilter;
import com.tencent.gallerymanager.smartbeauty.filter.BeautyV2Filter;
import com.tencent.gallerymanager.smartbeauty.filter.BilateralFilter;
import com.tencent.gallerymanager.smartbeauty.filter.BrannanFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ChildhoodFilter;
import com.tencent.gallerymanager.smartbeauty.filter.DarkSceneFilter;
import com.tencent.gallerymanager.smartbeauty.filter.EarlybirdFilter;
import com.tencent.gallerymanager.smartbeauty.filter.FilmFilter;
import com.tencent.gallerymanager.smartbeauty.filter.HefeFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.filter.InkwellFilter;
import com.tencent.gallerymanager.smartbeauty.filter.LocalVarianceFilter;
import com.tencent.gallerymanager.smartbeauty.filter.LomofiFilter;
import com.tencent.gallerymanager.smartbeauty.filter.LordKelvinFilter;
import com.tencent.gallerymanager.smartbeauty.filter.MultiPassFilter;
import com.tencent.gallerymanager.smartbeauty.filter.N1977Filter;
import com.tencent.gallerymanager.smartbeauty.filter.NailiangFilter;
import com.tencent.gallerymanager.smartbeauty.filter.NashvilleFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ParamFilter;
import com.tencent.gallerymanager.smartbeauty.filter.PlainFilter;
import com.tencent.gallerymanager.smartbeauty.filter.RiseFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SaturationFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SierraFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SimpleSaturationFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SketchFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SkinRegionFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SunriseFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SunsetFilter;
import com.tencent.gallerymanager.smartbeauty.filter.SutroFilter;
import com.tencent.gallerymanager.smartbeauty.filter.TemperatureFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ToasterFilter;
import com.tencent.gallerymanager.smartbeauty.filter.TokyoFilter;
import com.tencent.gallerymanager.smartbeauty.filter.ValenciaFilter;
import com.tencent.gallerymanager.smartbeauty.filter.WarmFilter;
import com.tencent.gallerymanager.smartbeauty.filter.WhiteCatFilter;

/**
 * Holds only static members and no mutable state; each createFilter call builds a fresh object.
 */
public class FilterFactory {

    /**
     * Every switch in this class matches on these values, so each one must stay distinct from all
     * others, including the group declared further down.
     */
    public static final int BEAUTY = 12;
    public static final int AUTO = 2;
    public static final int SATURATION = 3;
    public static final int TEMPERATURE = 5;
    public static final int AMARO = 101;
    public static final int BRANNAN = 102;
    public static final int EARLYBIRD = 103;
    public static final int HEFE = 105;
    public static final int INKWELL = 106;
    public static final int LOMOFI = 107;
    public static final int LORD_KELVIN = 108;
    public static final int NASHVILLE = 109;
    public static final int RISE = 110;
    public static final int SIERRA = 111;
    public static final int SUTRO = 112;
    public static final int TOASTER = 113;
    public static final int VALENCIA = 114;
    public static final int TOKYO = 115;
    public static final int FILM = 116;
    public static final int N1977 = 117;
    public static final int CHILDHOOD = 118;
    public static final int SUNRISE = 119;
    public static final int SUNSET = 120;
    public static final int WHITECAT = 121;
    public static final int SKETCH = 122; // 素描
    public static final int ANTIQUE = 123; // 回忆
    public static final int NAILIANG = 124; // 奈良
    public static final int WARM = 125; //浪漫
    public static final int PLAIN = 126; //默认
    public static final int MULTIPLY = 127; //正片叠底
    public static final int SCREEN = 128; //滤色


    /**
     * SATURATION_WITHOU_SKIN, FOCUSSOFT and BEAUTY2 are requested by SmartBeautyProcessor while it
     * builds its chains, alongside AUTO and SATURATION above.
     */
    public static final int SMART_BEAUTY = 1; // 智能美化/滤镜
    public static final int ORIG = -1; // 原图
    public static final int SATURATION_WITHOU_SKIN = 4;
    public static final int SKIN_REGION = 6;
    public static final int BEAUTY_LOCAL_VARIANCE = 14;
    public static final int DARKSCENE = 15;
    public static final int FOCUSSOFT = 16;
    public static final int BILATERAL = 17;
    public static final int BEAUTY2 = 13;

    /**
     * Returns a new, unconfigured filter for filterType, or null for any ID without a case,
     * including SMART_BEAUTY and ORIG. Nothing is cached here; SmartBeautyProcessor.FilterCache
     * keeps one instance per ID. SmartBeautyProcessor casts the result to a concrete class: AUTO
     * to AutoFilter, BEAUTY2 to BeautyV2Filter, SATURATION to SimpleSaturationFilter,
     * SATURATION_WITHOU_SKIN to SaturationFilter and FOCUSSOFT to ParamFilter. Remapping any of
     * those IDs makes the cast throw ClassCastException at run time.
     */
    public static ImageFilter createFilter(int filterType, Context context) {
        switch (filterType) {
            case BEAUTY:
                return new BeautyFilter(context);
            case BEAUTY2:
                return new BeautyV2Filter(context);
            case BEAUTY_LOCAL_VARIANCE:
                return new LocalVarianceFilter(context);
            // AUTO, SATURATION, SATURATION_WITHOU_SKIN and TEMPERATURE are built without the
            // Context; every other case receives it.
            case AUTO:
                return new AutoFilter();
            case SATURATION:
                return new SimpleSaturationFilter();
            case SATURATION_WITHOU_SKIN:
                return new SaturationFilter();
            case TEMPERATURE:
                return new TemperatureFilter();
            case DARKSCENE:
                return new DarkSceneFilter(context);
            // FOCUSSOFT yields a ParamFilter, whose smoothness SmartBeautyProcessor sets from
            // image brightness for images tagged 1001 or 1003.
            case FOCUSSOFT:
              return new ParamFilter(context);
            case SKIN_REGION:
                return new SkinRegionFilter(context);
            case BILATERAL:
                return new BilateralFilter(context);
            case AMARO:
                return new AmaroFilter(context);
            case ANTIQUE:
                return new AntiqueFilter(context);
            case NAILIANG:
                return new NailiangFilter(context);
            case BRANNAN:
                return new BrannanFilter(context);
            case EARLYBIRD:
                return new EarlybirdFilter(context);
            case HEFE:
                return new HefeFilter(context);
            case INKWELL:
                return new InkwellFilter(context);
            case LOMOFI:
                return new LomofiFilter(context);
            case LORD_KELVIN:
                return new LordKelvinFilter(context);
            case NASHVILLE:
                return new NashvilleFilter(context);
            case RISE:
                return new RiseFilter(context);
            case SIERRA:
                return new SierraFilter(context);
            case SUTRO:
                return new SutroFilter(context);
            case TOASTER:
                return new ToasterFilter(context);
            case VALENCIA:
                return new ValenciaFilter(context);
            case TOKYO:
                return new TokyoFilter(context);
            case FILM:
                return new FilmFilter(context);
            case N1977:
                return new N1977Filter(context);
            case CHILDHOOD:
                return new ChildhoodFilter(context);
            case SUNRISE:
                return new SunriseFilter(context);
            case SUNSET:
                return new SunsetFilter(context);
            case WHITECAT:
                return new WhiteCatFilter(context);
            case SKETCH:
                return new SketchFilter(context);
            case WARM:
                return new WarmFilter(context);
            case MULTIPLY:
                return new MultiPassFilter(context, 4);
            // SCREEN and PLAIN both produce a PlainFilter, so either ID gives the same kind of
            // object.
            case SCREEN:
                return new PlainFilter(context);
            case PLAIN:
                return new PlainFilter(context);
            // FilterCache returns this null without storing it, so an unknown ID is looked up
            // again on every request.
            default:
                return null;
        }
    }

    /**
     * Returns the display label for filterType; some labels embed a line break. PLAIN, MULTIPLY,
     * SCREEN and unknown IDs return null, so callers that show the name must handle null.
     */
    public static String getFilterName(int filterType) {
        switch (filterType) {
            case ORIG:
                return "原图";
            case SMART_BEAUTY:
                return "智能\n美化";
            case BEAUTY:
                return "美颜";
            case BEAUTY2:
                return "美颜2.0";
            case BEAUTY_LOCAL_VARIANCE:
                return "美颜局部方差";
            case AUTO:
                return "AUTO";
            case SKIN_REGION:
                return "皮肤区域";
            case SATURATION:
                return "SATURATION";
            case SATURATION_WITHOU_SKIN:
                return "SATURATION_WITHOU_SKIN";
            case TEMPERATURE:
                return "TEMPERATURE";
            case DARKSCENE:
                return "暗场景\n处理";
            case FOCUSSOFT:
                return "柔光";
            case BILATERAL:
                return "双边滤波";
            case AMARO:
                return "AMARO";
            case BRANNAN:
                return "BRANNAN";
            case EARLYBIRD:
                return "EARLYBIRD";
            case HEFE:
                return "伦敦";
            case INKWELL:
                return "黑白";
            case LOMOFI:
                return "LOMOFI";
            case LORD_KELVIN:
                return "LORD_KELVIN";
            case NASHVILLE:
                return "NASHVILLE";
            case RISE:
                return "RISE";
            case SIERRA:
                return "SIERRA";
            case SUTRO:
                return "SUTRO";
            case TOASTER:
                return "TOASTER";
            case VALENCIA:
                return "VALENCIA";
            case TOKYO:
                return "东京";
            case FILM:
                return "胶片";
            case N1977:
                return "N1977";
            case CHILDHOOD:
                return "童话";
            case SUNRISE:
                return "日出";
            case SUNSET:
                return "日光";
            case WHITECAT:
                return "白猫";
            case SKETCH:
                return "素描";
            case ANTIQUE:
                return "回忆";
            case NAILIANG:
                return "奈良";
            case WARM:
                return "浪漫";
            default:
                return null;
        }
    }

    /**
     * Picker order, starting at index 0. Every entry has a label in getFilterName and its own
     * sample in getFilterThumbRes. A new entry without a thumbnail case would quietly show the
     * generic source sample.
     */
    public static final int[] filterTypes = new int[]{
            SMART_BEAUTY,
            HEFE,
            ANTIQUE,
            NAILIANG,
            INKWELL,
            FILM,
            WARM,
            SUNSET,
            TOKYO,
    };

    /**
     * Returns the mipmap resource of a sample image. Only the nine picker entries and SKETCH have
     * their own sample. ORIG and every other ID, including styled looks such as AMARO, end at
     * filter_sample_source.
     */
    public static int getFilterThumbRes(int filterType) {
        switch (filterType) {
            case ANTIQUE:
                return R.mipmap.filter_sample_antique;
            case NAILIANG:
                return R.mipmap.filter_sample_nailiang;
            case WARM:
                return R.mipmap.filter_sample_warm;
            case SUNSET:
                return R.mipmap.filter_sample_sunset;
            case HEFE:
                return R.mipmap.filter_sample_london;
            case INKWELL:
                return R.mipmap.filter_sample_gray;
            case FILM:
                return R.mipmap.filter_sample_xproii;
            case TOKYO:
                return R.mipmap.filter_sample_tokyo;
            // ORIG has an explicit case, but it breaks out to the same fallback as unknown IDs.
            case ORIG:
                break;
            case SKETCH:
                return R.mipmap.filter_sample_sketch;
            case SMART_BEAUTY:
                return R.mipmap.filter_sample_smart;
            default:
                break;
        }
        return R.mipmap.filter_sample_source;
    }
}
