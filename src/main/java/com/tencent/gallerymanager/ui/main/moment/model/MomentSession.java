/*
 * Holds the state of one moment being edited: its images, filtered content entries, template,
 * music, playback index and prepare or export flags. refreshTemplate picks a template for the
 * current images again, but only while the current template's id is still in TemplateSquareCache.
 * chooseDefaultMusic takes the template's music, or else a random file from the default music
 * directory. Other members are plain accessors with no checks.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.ui.main.moment.LogUtil;
import com.tencent.gallerymanager.ui.main.moment.music.MusicUtils;
import com.tencent.gallerymanager.ui.main.moment.template.MomentTemplateSelector;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateSquareCache;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.util.NumberUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 单个动态的图片列表、模板与音乐
 */
public class MomentSession {
    private ArrayList<ContentInfo> contentInfos;
    private PathPair coverPaths;

    private ArrayList<ImageInfo> images;
    private TemplateConfigItem templateItem;
    private MomentMusicInfo musicInfo;

    private int playbackIndex = 0;

    private boolean hasCustomMusic;
    private boolean autoMusic = true;

    private boolean isPreparing;
    private boolean isExporting;

    private int templateIndex = -1;
    /** Set once the user changed the moment in the editor (filter, decoration). */
    private boolean modified;
    /** The entry the moment was opened from (StoryMomentActivity's editFrom). */
    private int from;

    static {
        new SparseArray<>();
    }

    /**
     * images starts as an empty list, while contentInfos, coverPaths, templateItem and musicInfo
     * start null.
     */
    public MomentSession() {
        images = new ArrayList<>();
        hasCustomMusic = false;
    }

    /**
     * Returns 0 when no template is set.
     */
    public int getTemplateId() {
        return templateItem != null ? templateItem.templateId : 0;
    }

    public boolean isSpecialTemplate() {
        // True only for faceMode FACE_MODE_NECESSARY (1); the optional mode (2) does not count.
        return templateItem != null && templateItem.faceMode == TemplateConfigItem.FACE_MODE_NECESSARY;
    }

    public boolean isTemplateActive() {
        if (templateItem == null) {
            return false;
        }
        // The current time is in epoch seconds, so the free window is read as seconds, with both
        // ends inclusive: a start of 100, an end of 200 and a current time of 200 give true.
        long current = System.currentTimeMillis() / 1000;
        return current >= templateItem.freeStartTime && current <= templateItem.freeEndTime;
    }

    public boolean isLatestVersionTemplate() {
        return templateItem != null && templateItem.isLatestVersion();
    }

    public void refreshTemplate() {
        if (templateItem == null)
            return;
        TemplateSquareCache templateDataMgr = TemplateSquareCache.getInstance();
        // The replacement comes from the selector working on getImages(), so it can be a different
        // template, or null when the selector returns null.
        if (templateDataMgr.getTemplateById(templateItem.templateId) != null) {
            TemplateConfigItem item = MomentTemplateSelector.selectTemplateForImages(getImages());
            setTemplateItem(item);
        }
    }

    /**
     * Replaces the list on every call and drops entries whose imageInfo is null; infos itself must
     * not be null.
     */
    public void filterValidContents(ArrayList<ContentInfo> infos) {
        contentInfos = new ArrayList<>();

        for (ContentInfo info : infos) {
            if (info.imageInfo != null) {
                contentInfos.add(info);
            }
        }
    }

    public void chooseDefaultMusic() {
        LogUtil.logDebug("MomentMusic",
                "start setDefaultMusic, mCurrentTemplateConfigItem is null:" + (templateItem == null));

        // With no template the method returns here, so the default-directory fallback below is
        // also skipped.
        if (templateItem == null) {
            return;
        }

        // Template music is used only when prepareDefaultMusic succeeds. The song is preferred
        // over the audio track, and each is taken only if its file exists on disk.
        if (MomentResourceManager.getInstance().prepareDefaultMusic(templateItem)) {
            if (templateItem.songMusic != null && new File(templateItem.songMusic.fileUrl).exists()) {
                musicInfo = templateItem.songMusic;
                return;
            }

            if (templateItem.audioMusic != null && new File(templateItem.audioMusic.fileUrl).exists()) {
                musicInfo = templateItem.audioMusic;
                return;
            }
        }

        //模板没有可用音乐时，从默认目录随机选择音频
        try {
            LogUtil.logDebug("MomentMusic", "get music from default dir");
            String dir = MusicUtils.getMusicDir(false);

            LogUtil.logDebug("MomentMusic", "dir: [" + dir + "]");
            File root = new File(dir);
            if (root.exists() && root.isDirectory()) {
                File[] files = root.listFiles();
                if (files != null && files.length > 0) {
                    ArrayList<String> musicFiles = new ArrayList<>(files.length);
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        // Only regular files are candidates; subdirectories are skipped.
                        if (file.isFile()) {
                            musicFiles.add(file.getAbsolutePath());
                        }
                    }
                    if (!musicFiles.isEmpty()) {
                        // The random value is clamped into the list's index range, so with 3 files
                        // a value of -1 becomes 0 and 3 becomes 2.
                        int ran = NumberUtils.randomInt(0, musicFiles.size() - 1);
                        if (ran < 0) {
                            ran = 0;
                        } else if (ran >= musicFiles.size()) {
                            ran = musicFiles.size() - 1;
                        }

                        musicInfo = new MomentMusicInfo();
                        musicInfo.fileUrl = musicFiles.get(ran);
                        // The hash is computed from the chosen file's contents.
                        musicInfo.md5 = FileHashUtil.getFileMd5(new File(musicInfo.fileUrl));
                    } else {
                        LogUtil.logError("MomentMusic", "no music file in default dir!");
                    }
                } else {
                    LogUtil.logError("MomentMusic", "default dir empty!");
                }
            } else {
                LogUtil.logError("MomentMusic", "default dir invalid!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError("MomentMusic", "exception: [ " + Log.getStackTraceString(e) + " ]");
        }

        // Logged at error level in every case and reports whether music was found.
        LogUtil.logError("MomentMusic",
                "end setDefaultMusic, music is null:" + (musicInfo == null));
    }

    public ArrayList<ContentInfo> getContentInfos() {
        return contentInfos;
    }

    public PathPair getCoverPaths() {
        return coverPaths;
    }

    public ArrayList<ImageInfo> getImages() {
        return images;
    }

    public TemplateConfigItem getTemplateItem() {
        return templateItem;
    }

    public MomentMusicInfo getMusicInfo() {
        return musicInfo;
    }

    public int getPlaybackIndex() {
        return playbackIndex;
    }

    public boolean isPreparing() {
        return isPreparing;
    }

    public boolean isExporting() {
        return isExporting;
    }

    public int getTemplateIndex() {
        return templateIndex;
    }

    public boolean hasCustomMusic() {
        return hasCustomMusic;
    }

    public boolean isAutoMusic() {
        return autoMusic;
    }

    public void setImages(ArrayList<ImageInfo> images) {
        this.images = images;
    }

    public void setPreparing(boolean preparing) {
        isPreparing = preparing;
    }

    public void setCustomMusic(boolean customMusic) {
        hasCustomMusic = customMusic;
    }

    public void setTemplateItem(TemplateConfigItem templateItem) {
        this.templateItem = templateItem;
    }

    public void setExporting(boolean exporting) {
        isExporting = exporting;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public int getFrom() {
        return from;
    }

    /**
     * Stores the index as given, with no range check.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void setPlaybackIndex(int playbackIndex) {
        this.playbackIndex = playbackIndex;
    }


    /**
     * A pair of strings kept as the session's cover paths.
     */
    public static class PathPair {
        public String first;
        public String second;
    }

}
