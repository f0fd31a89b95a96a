package com.tencent.gallerymanager.ui.main.moment.model;

import android.util.SparseArray;

import com.tencent.gallerymanager.cloudconfig.configfile.moment.words.MomentWordsConfig;
import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeMap;

/**
 * 按标识(tag)保存的回忆数据: 图片列表, 片头文字(标题, 寄语, 两行文字与译文), 语言与翻译开关.
 * The screens of one moment (preview, photo list, words, head and end) share one instance through
 * the same tag; getInstance creates it on first use, and reset drops all of them.
 */
public class MomentData {

    private static final SparseArray<MomentData> sInstances = new SparseArray<>();

    private ArrayList<ImageInfo> images = new ArrayList<>();
    private boolean imagesChanged = false;
    private int currentIndex = 0;
    private MomentHeadInfo headInfo = new MomentHeadInfo();
    /** Index of the current head info among all word sets of MomentWordsConfig, -1 for none. */
    private int headInfoIndex = -1;
    private boolean showTranslate = true;
    private String language = "en";

    private MomentData() {
    }

    public static MomentData getInstance(int tag) {
        synchronized (sInstances) {
            MomentData data = sInstances.get(tag);
            if (data == null) {
                data = new MomentData();
                sInstances.put(tag, data);
            }
            return data;
        }
    }

    /** Drops the data of every tag. */
    public static void reset() {
        synchronized (sInstances) {
            sInstances.clear();
        }
    }

    /** Empties this moment: no images, a blank head info, translation shown, English. */
    public void clear() {
        images = new ArrayList<>();
        imagesChanged = false;
        currentIndex = 0;
        headInfo = new MomentHeadInfo();
        headInfoIndex = -1;
        showTranslate = true;
        language = "en";
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    public void setImagesChanged(boolean imagesChanged) {
        this.imagesChanged = imagesChanged;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public MomentHeadInfo getHeadInfo() {
        return headInfo;
    }

    /**
     * Swaps in another word set from MomentWordsConfig (all its lists in key order): the next one
     * after the current, or a random one when random is true. Title, sign and signType belong to
     * the moment and are carried over. With no word sets the head info stays as it is.
     */
    public MomentHeadInfo changeHeadInfo(boolean random) {
        ArrayList<MomentHeadInfo> all = new ArrayList<>();
        TreeMap<Integer, ArrayList<MomentHeadInfo>> sorted =
                new TreeMap<>(MomentWordsConfig.getInstance().headInfoMap);
        for (ArrayList<MomentHeadInfo> list : sorted.values()) {
            if (list != null) {
                all.addAll(list);
            }
        }
        if (all.isEmpty()) {
            return headInfo;
        }
        int index = random ? new Random().nextInt(all.size()) : (headInfoIndex + 1) % all.size();
        MomentHeadInfo words = all.get(index);
        MomentHeadInfo info = new MomentHeadInfo();
        info.line1 = words.line1;
        info.line2 = words.line2;
        info.line1Trans = words.line1Trans;
        info.line2Trans = words.line2Trans;
        info.line1AltTrans = words.line1AltTrans;
        info.line2AltTrans = words.line2AltTrans;
        info.source = words.source;
        info.title = headInfo.title;
        info.sign = headInfo.sign;
        info.signType = headInfo.signType;
        headInfo = info;
        headInfoIndex = index;
        return headInfo;
    }

    public boolean isShowTranslate() {
        return showTranslate;
    }

    public void setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
    }

    /** Language code of the translations, "en" by default. */
    public String getLanguage() {
        return language;
    }

    /** 0 for English, 1 for any other language. */
    public int getLanguageType() {
        return "en".equals(language) ? 0 : 1;
    }

    /**
     * 片头片尾文字. line1/line2 are the two head lines, *Trans their English translation and
     * *AltTrans the other language's; source is the tip shown under them. signType: 0 base sign,
     * 1 custom sign, 2 none. Strings start empty, never null.
     */
    public static class MomentHeadInfo {
        public String title = "";
        public String sign = "";
        public int signType = 0;
        public String line1 = "";
        public String line2 = "";
        public String line1Trans = "";
        public String line2Trans = "";
        public String line1AltTrans = "";
        public String line2AltTrans = "";
        public String source = "";
    }
}
