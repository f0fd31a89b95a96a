/*
 * Describes one moment template: its identity, download zip and local directory, default music,
 * free window, face mode, image count and per-image durations, and display metadata. fromTemplate
 * builds one from a server Template. equals and hashCode compare only templateId, zipUrl and
 * zipMd5. The Parcelable code writes the fields in a fixed order that the protected constructor
 * reads back identically.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import BrariTia.Template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.moment.music.MusicUtils;
import com.tencent.gallerymanager.ui.main.moment.template.TemplateApplier;
import com.tencent.gallerymanager.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateConfigItem implements Parcelable {

    public static short TYPE_SHORT_ONE = 1;
    public static short TYPE_SHORT_TWO = 2;
    public static short TYPE_SHORT_FOUR = 4;
    public static short TYPE_SHORT_FIVE = 5;
    public static int TYPE_LONG_TWO = 2;

    public static int VERSION_THREE = 3;

    /**
     * Left at Java's default of 0, as is ACCESS_TYPE_ZERO.
     */
    public static int FACE_MODE_DEFAULT;
    public static int FACE_MODE_NECESSARY = 1;
    public static int FACE_MODE_OPTIONAL = 2;

    public static int ACCESS_TYPE_ZERO;
    public static int ACCESS_TYPE_ONE = 1;
    public static int ACCESS_TYPE_TWO = 2;

    public int templateId;
    /**
     * -1 until set; together with tag it forms the grouping key in TemplateGroupHolder.
     */
    public int categoryId = -1;
    public boolean selected = false;
    public int maxImageCount;
    public int faceMode = FACE_MODE_DEFAULT;
    public String name;
    public String nameCn;
    public String authorName;
    public String context;
    public String description;
    public String coverUrl;
    public String dynamicCoverUrl;
    public String tip;
    public String zipUrl;
    public String zipMd5;
    public String localDir;
    public String fullDescription;
    public String demoUrl;
    public String language = "en";
    public String webUrl;
    public String h5Url;
    public String tag;
    public ArrayList<Integer> tagIds = new ArrayList<>();
    public ArrayList<String> singleImageTags = new ArrayList<>(); //单图模板相应tag
    public ArrayList<Integer> imageDurations;
    public MomentMusicInfo songMusic;
    public MomentMusicInfo audioMusic;
    public boolean isFreeTrial;
    /**
     * Defaults to TYPE_SHORT_ONE (1); it is parcelled as an int and cast back to short.
     */
    public short speedLevel = TYPE_SHORT_ONE;
    public int authorId;
    public int viewCount;
    public int likeCount;
    public int vipFlag;
    public int hotFlag;
    public int version;
    public int accessType;
    /**
     * Both bounds are compared with epoch seconds in MomentSession.isTemplateActive.
     */
    public long freeStartTime;
    public long freeEndTime;
    public String shareDescription;
    public String avatarUrl;
    /** Shipped inside the app (TemplateSquareCache's built-in list); getDefaultTemplate picks these. */
    public boolean isBuiltin;
    public boolean isFeatured;

    public TemplateConfigItem() {

    }

    public static TemplateConfigItem fromTemplate(Template template) {
        // A null template gives null.
        if (template == null) {
            return null;
        }
        TemplateConfigItem item = new TemplateConfigItem();
        item.templateId = template.templateId;
        item.nameCn = template.templateNameCN;
        item.name = template.templateName;
        item.zipUrl = template.androidZipUrl;
        item.zipMd5 = template.androidZipMD5;
        item.description = template.templateDesc;
        // localDir is the moment directory plus the zip file name without its extension, e.g. a
        // zipUrl ending in abc.zip gives the moment directory followed by abc.
        item.localDir = StoragePaths.getMomentDir() + FileUtils.getFileNameWithoutExtension(item.zipUrl);
        item.coverUrl = template.coverUrl;


        String songUrl = template.songId;
        // A song entry is built only for a non-empty songId. Both musicId and md5 take that id,
        // coverUrl takes the artist string, and fileUrl is the music directory for true plus the
        // song name.
        if(!TextUtils.isEmpty(songUrl)) {
            MomentMusicInfo songInfo = new MomentMusicInfo();
            songInfo.type = -3;
            songInfo.musicId = songUrl;
            songInfo.name = template.songName;
            songInfo.coverUrl = template.songArtist;
            songInfo.fileUrl = MusicUtils.getMusicDir(true) + songInfo.name;
            songInfo.md5 = songInfo.musicId;
            item.songMusic = songInfo;
        }

        int audioId = template.audioId;
        // An audio entry is built only for an audioId above 0. Its type holds that id, previewUrl
        // holds the file name of audioUrl, fileUrl joins the music directory for false with that
        // name, and beatPoints starts empty.
        if(audioId > 0) {
            String audioUrl = template.audioUrl;
            MomentMusicInfo audioInfo = new MomentMusicInfo();
            audioInfo.type = audioId;
            audioInfo.path = audioUrl;
            audioInfo.previewUrl = FileUtils.getFileName(audioUrl);
            audioInfo.fileUrl = MusicUtils.getMusicDir(false) + audioInfo.previewUrl;
            audioInfo.beatPoints = new ArrayList<>();
            item.audioMusic = audioInfo;
        }

        // Items built here never start as a free trial.
        item.isFreeTrial = false;
        item.vipFlag = template.isVip;
        item.freeStartTime = template.freeDateStart;
        item.freeEndTime = template.freeDateEnd;

        item.faceMode = template.is_face;
        item.maxImageCount = template.maxImage;
        item.imageDurations = new ArrayList<>();
        // Durations are parsed from the template only when ensureItems returns false; otherwise
        // imageDurations stays the empty list made just above.
        if (!TemplateApplier.ensureItems(item)) {
            List<Integer> durations = TemplateApplier.parseDurations(template.imageDuration, template.maxImage);
            if (!durations.isEmpty()) {
                item.imageDurations.addAll(durations);
            }
        }

        // Replaces the default empty list with the template's own list.
        item.singleImageTags = template.single_img_tag;

        item.authorId = template.authorId;
        item.authorName = template.authorName;
        item.fullDescription = template.templateDesc;
        item.demoUrl = template.demoUrl;
        item.dynamicCoverUrl = template.dynamicCoverUrl;

        item.viewCount = template.views;
        item.likeCount = template.likes;
        item.avatarUrl = template.avatarUrl;
        item.hotFlag = template.isHot;
        item.webUrl = template.xmhUrl;
        item.h5Url = template.h5Url;
        item.version = template.version;
        item.context = template.context;
        item.tip = template.strTip;
        item.shareDescription = template.shareDesc;
        item.accessType = template.sourceAccessType;
        return item;
    }

    /**
     * Returns the text read from the file named config inside localDir, not a path.
     */
    public String getConfigPath() {
        return FileUtils.readFileAsString(localDir + File.separator + "config");
    }

    public boolean isAccessTypeOne(){
        return accessType == ACCESS_TYPE_ONE;
    }

    public boolean isAccessTypeTwo(){
        return accessType == ACCESS_TYPE_TWO;
    }

    /**
     * True only for FACE_MODE_OPTIONAL (2); MomentSession.isSpecialTemplate checks
     * FACE_MODE_NECESSARY (1) instead.
     */
    public boolean isFaceTemplate() {
        return faceMode == FACE_MODE_OPTIONAL;
    }

    public boolean isLatestVersion() {
        // True only when version is exactly 3.
        return version == VERSION_THREE;
    }

    /**
     * Other fields are ignored, so two items with the same id and zip but different names are
     * equal, while the same id with a different zipMd5 is not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof TemplateConfigItem))
            return false;

        TemplateConfigItem config = (TemplateConfigItem) o;
        if (templateId != config.templateId)
            return false;
        if (zipUrl != null ? !zipUrl.equals(config.zipUrl) : config.zipUrl != null)
            return false;
        return zipMd5 != null ? zipMd5.equals(config.zipMd5) : config.zipMd5 == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with null counting as 0, so equal items hash
        // alike.
        int result = templateId;

        result = 31 * result + (zipUrl != null ? zipUrl.hashCode() : 0);
        result = 31 * result + (zipMd5 != null ? zipMd5.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field except isBuiltin and isFeatured is written, so those two come back false after
     * unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.templateId);
        dest.writeInt(this.categoryId);
        dest.writeString(this.tag);
        dest.writeList(this.tagIds);
        dest.writeString(this.nameCn);
        dest.writeString(this.name);
        dest.writeString(this.zipUrl);
        dest.writeString(this.zipMd5);
        dest.writeString(this.description);
        dest.writeString(this.localDir);
        dest.writeString(this.coverUrl);
        dest.writeString(this.language);
        dest.writeParcelable(this.songMusic, flags);
        dest.writeParcelable(this.audioMusic, flags);
        dest.writeByte(this.isFreeTrial ? (byte) 1 : (byte) 0);
        dest.writeInt(this.vipFlag);
        dest.writeLong(this.freeStartTime);
        dest.writeLong(this.freeEndTime);
        dest.writeInt(this.speedLevel);
        dest.writeInt(this.faceMode);
        dest.writeInt(this.maxImageCount);
        dest.writeList(this.imageDurations);
        dest.writeStringList(this.singleImageTags);
        dest.writeInt(this.authorId);
        dest.writeString(this.authorName);
        dest.writeString(this.fullDescription);
        dest.writeString(this.demoUrl);
        dest.writeString(this.dynamicCoverUrl);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.likeCount);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.hotFlag);
        dest.writeString(this.webUrl);
        dest.writeString(this.h5Url);
        dest.writeInt(this.version);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.context);
        dest.writeString(this.tip);
        dest.writeString(this.shareDescription);
        dest.writeInt(this.accessType);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change must be made at the
     * same position in both.
     */
    protected TemplateConfigItem(Parcel in) {
        this.templateId = in.readInt();
        this.categoryId = in.readInt();
        this.tag = in.readString();
        this.tagIds = new ArrayList<>();
        in.readList(this.tagIds, Integer.class.getClassLoader());
        this.nameCn = in.readString();
        this.name = in.readString();
        this.zipUrl = in.readString();
        this.zipMd5 = in.readString();
        this.description = in.readString();
        this.localDir = in.readString();
        this.coverUrl = in.readString();
        this.language = in.readString();
        this.songMusic = in.readParcelable(MomentMusicInfo.class.getClassLoader());
        this.audioMusic = in.readParcelable(MomentMusicInfo.class.getClassLoader());
        this.isFreeTrial = in.readByte() != 0;
        this.vipFlag = in.readInt();
        this.freeStartTime = in.readLong();
        this.freeEndTime = in.readLong();
        // speedLevel was written as an int, so it is narrowed back to short here.
        this.speedLevel = (short) in.readInt();
        this.faceMode = in.readInt();
        this.maxImageCount = in.readInt();
        this.imageDurations = new ArrayList<>();
        in.readList(this.imageDurations, Integer.class.getClassLoader());
        this.singleImageTags = in.createStringArrayList();
        this.authorId = in.readInt();
        this.authorName = in.readString();
        this.fullDescription = in.readString();
        this.demoUrl = in.readString();
        this.dynamicCoverUrl = in.readString();
        this.viewCount = in.readInt();
        this.likeCount = in.readInt();
        this.avatarUrl = in.readString();
        this.hotFlag = in.readInt();
        this.webUrl = in.readString();
        this.h5Url = in.readString();
        this.version = in.readInt();
        this.selected = in.readByte() != 0;
        this.context = in.readString();
        this.tip = in.readString();
        this.shareDescription = in.readString();
        this.accessType = in.readInt();
    }

    public static final Creator<TemplateConfigItem> CREATOR = new Creator<TemplateConfigItem>() {
        @Override
        public TemplateConfigItem createFromParcel(Parcel source) {
            return new TemplateConfigItem(source);
        }

        @Override
        public TemplateConfigItem[] newArray(int size) {
            return new TemplateConfigItem[size];
        }
    };
}
