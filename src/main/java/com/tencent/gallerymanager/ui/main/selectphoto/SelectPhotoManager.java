/*
 * Holds one photo-selection session for the whole process. It is a lazily built singleton that
 * carries a SelectConfig, the SelectListener and a static, ordered set of picked images. Callers
 * chain setters, most of which create the singleton when needed and write into its config. They
 * then call a start method, which stores the listener and opens a picker screen. confirmSelection
 * or confirmWithContext hands the listener a copy of whatever selectedImages then holds. cancel,
 * or a confirm with finishOnConfirm true, calls reset, which nulls the singleton, the config and
 * the set so the next getInstance starts clean.
 */
package com.tencent.gallerymanager.ui.main.selectphoto;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.ui.main.cleanup.GroupSelectPhotoActivity;
import com.tencent.gallerymanager.ui.main.cleanup.SevenDaySelectPhotoActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.launch.LaunchCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SelectPhotoManager {
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built manager with its
     * config already attached; reset puts it back to null, which ends the session.
     */
    private static volatile SelectPhotoManager instance;

    /**
     * Listener of the current session, set by setCallback or a start method and cleared by reset;
     * it lives on the manager object, so it is reached only through the instance that stored it.
     */
    private SelectListener callback;
    /**
     * Session settings; reset nulls this field on the manager it is called on, so after a reset
     * callers take a fresh manager from getInstance or create.
     */
    public SelectConfig config;


    /**
     * Reads through getInstance rather than this, so after a reset it creates a new session and
     * reports that session's value, which defaults to true in SelectConfig.
     */
    public boolean isAutoSelect() {
        return getInstance().config.autoSelect;
    }

    /**
     * Static and shared by every manager; the LinkedHashSet keeps insertion order and drops
     * elements equal under AbsImageInfo's equals. getInstance replaces it and reset sets it to
     * null, so code must not keep the reference across sessions.
     */
    public static Set<AbsImageInfo> selectedImages = new LinkedHashSet<>();


    private SelectPhotoManager() {

    }

    /**
     * The unsynchronized check skips the lock once a manager exists, and the second check inside
     * the lock stops two threads that both saw null from building two managers. The config and a
     * new selection set are in place before the manager is assigned to instance, so no reader sees
     * a manager without a config.
     */
    public static SelectPhotoManager getInstance() {
        if (instance == null) {
            synchronized (SelectPhotoManager.class) {
                if (instance == null) {
                    SelectPhotoManager manager = new SelectPhotoManager();
                    manager.config = new SelectConfig();
                    // Replaced here because reset leaves it null; any images from an earlier
                    // session are dropped with the old set.
                    selectedImages = new LinkedHashSet<>();
                    instance = manager;
                }
            }
        }
        return instance;
    }

    /**
     * Passes the listener a new ArrayList copy, so its list keeps the images after reset nulls the
     * set. With finishOnConfirm true (the default) the session ends even when no listener is set.
     * With it false, the manager, listener and selection stay for a later confirm.
     */
    public void confirmSelection(FragmentActivity activity) {
        if (callback != null) {
            callback.onConfirm(activity, new ArrayList<>(selectedImages));
        }
        if (config.finishOnConfirm) {
            reset();
        }
    }

    /**
     * Only forwards to the listener; unlike cancel, it neither calls onCancel nor ends the
     * session.
     */
    public void onBackPressed(FragmentActivity activity) {
        if (callback != null) {
            callback.onBackPressed(activity);
        }
    }


    /**
     * Clears the listener, then under the class lock drops the singleton, this manager's config
     * and the shared selection. Afterwards, calls that read config on this same object find it
     * null, so the next step goes through getInstance or create.
     */
    public void reset() {
        callback = null;
        synchronized (SelectPhotoManager.class) {
            instance = null;
            config = null;
            selectedImages = null;
        }
    }

    /**
     * Like most setters, it creates the singleton if needed, writes into instance.config rather
     * than this.config, and returns instance. A chain therefore keeps configuring the live
     * session: create().setAlbum(a).setAlbumName(n) fills one SelectConfig.
     */
    public SelectPhotoManager setAlbum(CloudAlbum album) {
        if (instance == null) {
            getInstance();
        }
        instance.config.album = album;
        return instance;
    }

    public SelectPhotoManager setAlbumName(String name) {
        if (instance == null) {
            getInstance();
        }
        instance.config.albumName = name;
        return instance;
    }

    public void setCallback(SelectListener selectListener) {
        this.callback = selectListener;
    }

    /**
     * set list empty hint
     */
    public SelectPhotoManager setEmptyHint(String empty) {
        if (instance == null) {
            getInstance();
        }
        instance.config.emptyHint = empty;
        return instance;
    }

    /**
     * Builds a fresh key set sized to the list and replaces any earlier selectedKeys. Keys compare
     * by path, so two items with the same non-empty path count once. A null list leaves earlier
     * keys untouched, while an empty list clears them.
     */
    public SelectPhotoManager setSelectedItems(ArrayList<AbsImageInfo> items) {
        if (instance == null) {
            getInstance();
        }
        if (items != null) {
            instance.config.selectedKeys = new HashSet<>(items.size());
            for (AbsImageInfo item : items) {
                instance.config.selectedKeys.add(new ItemKey(item));
            }
        }
        return instance;
    }

    /**
     * Same as setSelectedItems but keyed by cloud item name; both write the same field, so
     * whichever of the two runs last decides the preselection.
     */
    public SelectPhotoManager setSelectedRemoteItems(ArrayList<CloudImageItem> items) {
        if (instance == null) {
            getInstance();
        }
        if (items != null) {
            instance.config.selectedKeys = new HashSet<>(items.size());
            for (CloudImageItem item : items) {
                instance.config.selectedKeys.add(new ItemKey(item));
            }
        }
        return instance;
    }

    /**
     * Unlike the lazy setters, it does not create the singleton first, so it must follow create,
     * getInstance or another setter that did.
     */
    public SelectPhotoManager setSinglePick(boolean singlePick) {
        instance.config.singlePick = singlePick;
        return instance;
    }

    public SelectPhotoManager setMaxSpan(int maxSpan) {
        if (instance == null) {
            getInstance();
        }
        instance.config.maxSpan = maxSpan;
        return instance;
    }

    public SelectPhotoManager setColumnCount(int column) {
        if (instance == null) {
            getInstance();
        }
        instance.config.columnCount = column;
        return instance;
    }

    public SelectPhotoManager setHintText(String text) {
        if (instance == null) {
            getInstance();
        }
        instance.config.hintText = text;
        return instance;
    }

    /**
     * Also raises maxSelectSet, which tells readers the limit was chosen explicitly; without this
     * call, maxSelect keeps its default of Integer.MAX_VALUE.
     */
    public SelectPhotoManager setMaxSelect(int max) {
        if (instance == null) {
            getInstance();
        }
        instance.config.maxSelect = max;
        instance.config.maxSelectSet = true;
        return instance;
    }

    public SelectPhotoManager setShowStatusBar(boolean isShow) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showStatusBar = isShow;
        return instance;
    }

    /**
     * Stores the caller's list itself through an unchecked cast, with no copy, so later changes to
     * that list are seen by anything reading presetImages. hasCustomList becomes true, which
     * displayDefaultFolder(true) turns off again.
     */
    public <E extends AbsImageInfo> SelectPhotoManager setPresetImages(ArrayList<E> presetImages) {
        if (instance == null) {
            getInstance();
        }
        instance.config.presetImages = (ArrayList<AbsImageInfo>) presetImages;
        instance.config.hasCustomList = true;
        return instance;
    }

    public SelectPhotoManager setShowLoading(boolean isShow) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showLoading = isShow;
        return instance;
    }

    /**
     * Tags are stored as given, and clear goes to clearOnStart. A hint of 0 keeps the current
     * selectedHint (default R.string.had_select), so 0 means no change rather than a resource id.
     */
    public SelectPhotoManager setTagList(List<String> tags, boolean clear, int hint) {
        if (instance == null) {
            getInstance();
        }
        instance.config.tagList = tags;
        instance.config.clearOnStart = clear;
        if (hint != 0) {
            instance.config.selectedHint = hint;
        }
        return instance;
    }

    /**
     * The Boolean is unboxed into a boolean field, so passing null throws NullPointerException.
     */
    public SelectPhotoManager setAutoSelect(Boolean autoSelect) {
        if (instance == null) {
            getInstance();
        }
        instance.config.autoSelect = autoSelect;
        return instance;
    }

    /**
     * 启动选择页面
     */
    public void startCloudSelect(Context context, SelectListener selectListener) {
        this.callback = selectListener;
        SelectCloudPhotoActivity.start(context);
    }

    /**
     * Writes into instance.config without creating the singleton, so a session must already exist;
     * the groups are stored as given, then the listener is set and the group picker opened.
     */
    public void startGroupSelect(Context context, ArrayList<ArrayList<ImageInfo>> groupDatas, SelectListener selectListener) {
        instance.config.groupedImages = groupDatas;
        this.callback = selectListener;
        GroupSelectPhotoActivity.start(context);
    }

    /**
     * showThumb goes straight to launch, not into config.showThumb, so setShowThumb has no part in
     * this start.
     */
    public void startSevenDaySelect(Context context, SelectListener selectListener, boolean showThumb) {
        this.callback = selectListener;
        SevenDaySelectPhotoActivity.launch(context, showThumb);
    }

    public SelectPhotoManager setSearchKeyword(String keyword) {
        if (instance == null) {
            getInstance();
        }
        instance.config.searchKeyword = keyword;
        return instance;
    }

    /**
     * The listener is notified before reset clears it; the session then ends whatever
     * finishOnConfirm says.
     */
    public void cancel() {
        if (callback != null) {
            callback.onCancel();
        }
        reset();
    }

    /**
     * The list is created on first use; listeners are kept in the order added, duplicates
     * included.
     */
    public SelectPhotoManager addListener(LaunchCallback callback) {
        if (instance == null) {
            getInstance();
        }
        if (instance.config.listeners == null) {
            instance.config.listeners = new ArrayList<>();
        }
        instance.config.listeners.add(callback);
        return instance;
    }

    /**
     * Reads instance.config without calling getInstance, so it needs a live session.
     */
    public CloudAlbum getAlbum() {
        return instance.config.album;
    }

    public SelectListener getCallback() {
        return callback;
    }

    /**
     * Same flow as confirmSelection for callers holding only a Context. It calls
     * onConfirmWithContext, whose default in SelectListener does nothing, so a listener must
     * override it to receive the images.
     */
    public void confirmWithContext(Context context) {
        if (callback != null) {
            callback.onConfirmWithContext(context, new ArrayList<>(selectedImages));
        }
        if (config.finishOnConfirm) {
            reset();
        }
    }

    public SelectPhotoManager setShowSelectAll(boolean isShow) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showSelectAll = isShow;
        return instance;
    }

    public SelectPhotoManager setShowVideo(boolean showVideo) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showVideo = showVideo;
        return instance;
    }

    public SelectPhotoManager setHideCloud(boolean hide) {
        if (instance == null) {
            getInstance();
        }
        instance.config.hideCloud = hide;
        return instance;
    }

    public SelectPhotoManager setAllowShrink(boolean allowShrink) {
        if (instance == null) {
            getInstance();
        }
        instance.config.allowShrink = allowShrink;
        return instance;
    }

    /**
     * With false, both confirm methods notify the listener and leave the session, listener and
     * selection in place; cancel or reset ends it.
     */
    public SelectPhotoManager setFinishOnConfirm(boolean finish) {
        if (instance == null) {
            getInstance();
        }
        instance.config.finishOnConfirm = finish;
        return instance;
    }

    public SelectPhotoManager setShowThumb(boolean showThumb) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showThumb = showThumb;
        return instance;
    }

    public SelectPhotoManager setShowCheckAll(boolean checkAll) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showCheckAll = checkAll;
        return instance;
    }

    public SelectPhotoManager setFullScreen(boolean isShow) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showStatusBar = isShow;
        return instance;
    }

    public SelectPhotoManager setShowDivider(boolean showDivider) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showDivider = showDivider;
        return instance;
    }

    public SelectPhotoManager setShowEdit(final boolean showEdit) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showEdit = showEdit;
        return instance;
    }

    public SelectPhotoManager setShowHeader(final boolean showHeader) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showHeader = showHeader;
        return instance;
    }

    public SelectPhotoManager setShowSort(final boolean showSort) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showSort = showSort;
        return instance;
    }

    public SelectPhotoManager setLockOrientation(final boolean lock) {
        if (instance == null) {
            getInstance();
        }
        instance.config.lockOrientation = lock;
        return instance;
    }

    public SelectPhotoManager setEnableSwipe(final boolean enable) {
        if (instance == null) {
            getInstance();
        }
        instance.config.enableSwipe = enable;
        return instance;
    }

    public SelectPhotoManager setShowCounter(final boolean show) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showCounter = show;
        return instance;
    }

    public SelectPhotoManager setShowBottomBar(final boolean show) {
        if (instance == null) {
            getInstance();
        }
        instance.config.showBottomBar = show;
        return instance;
    }

    public SelectPhotoManager setMultiSelect(final boolean multiSelect) {
        if (instance == null) {
            getInstance();
        }
        instance.config.multiSelect = multiSelect;
        return instance;
    }

    public SelectPhotoManager setAllowPreview(final boolean allowPreview) {
        if (instance == null) {
            getInstance();
        }
        instance.config.allowPreview = allowPreview;
        return instance;
    }

    /**
     * Starts a new selection session with a fresh config.
     */
    public static SelectPhotoManager create() {
        if (instance != null) {
            instance.reset();
        }
        return getInstance();
    }

    /**
     * From here on several setters write this.config and return this instead of going through
     * instance. In a chain started by create() or getInstance(), this and instance are the same
     * object, so the result is identical.
     */
    public SelectPhotoManager setTitle(String title) {
        config.emptyTitle = title;
        return this;
    }

    public SelectPhotoManager setShowPreview(boolean showPreview) {
        return setAllowPreview(showPreview);
    }

    public SelectPhotoManager setMaxCount(int max) {
        return setMaxSelect(max);
    }

    /**
     * setShowPreview, setMaxCount, setSingleMode and setSingleSelect only forward to older
     * setters. setSingleMode and setSingleSelect therefore also need an existing singleton, as
     * setSinglePick does.
     */
    public SelectPhotoManager setSingleMode(boolean singleMode) {
        return setSinglePick(singleMode);
    }

    public SelectPhotoManager setShowSelected(boolean showSelected) {
        config.showSelectMark = showSelected;
        return this;
    }

    /**
     * Images already in the target are shown masked and can't be picked again.
     */
    public <E extends AbsImageInfo> SelectPhotoManager setExistImages(List<E> existImages) {
        // A new set always replaces the earlier names, even when existImages is null, which leaves
        // it empty. Images are matched by displayName, so two images with the same name give one
        // entry.
        config.disabledNames = new HashSet<>();
        if (existImages != null) {
            for (E image : existImages) {
                config.disabledNames.add(image.displayName);
            }
        }
        return this;
    }

    public SelectPhotoManager setShowGif(boolean showGif) {
        config.showGif = showGif;
        return this;
    }

    /**
     * Whether the grid offers photos of the privacy album (encrypted ones).
     */
    public SelectPhotoManager setShowPrivacy(boolean showPrivacy) {
        config.showPrivacy = showPrivacy;
        return this;
    }

    /**
     * Whether the grid offers screenshots.
     */
    public SelectPhotoManager setShowScreenshot(boolean showScreenshot) {
        config.showScreenshot = showScreenshot;
        return this;
    }

    public SelectPhotoManager setShowCamera(boolean showCamera) {
        config.showCamera = showCamera;
        return this;
    }

    public SelectPhotoManager setOnlyImage(boolean onlyImage) {
        // Inverts its argument: setOnlyImage(false) sets showVideo true, overriding the default
        // false, and setOnlyImage(true) sets it false.
        return setShowVideo(!onlyImage);
    }

    public SelectPhotoManager setShowCloud(boolean showCloud) {
        // setShowCloud and setOnlyLocal write the same flag with opposite senses;
        // setShowCloud(false) and setOnlyLocal(true) both set hideCloud true.
        return setHideCloud(!showCloud);
    }

    public SelectPhotoManager setOnlyLocal(boolean onlyLocal) {
        return setHideCloud(onlyLocal);
    }

    public SelectPhotoManager setConfirmText(String text) {
        config.submitText = text;
        return this;
    }

    /**
     * Whether photos may be picked; read by the timeline tab as showPhoto.
     */
    public SelectPhotoManager setShowImages(boolean showImages) {
        config.showPhoto = showImages;
        return this;
    }

    /**
     * Upload of originals: shows the backup bar with its original-quality switch.
     */
    public SelectPhotoManager setOriginalUpload(boolean originalUpload) {
        config.showBackupBar = originalUpload;
        return this;
    }

    /**
     * Source of the selection, kept in fromType.
     */
    public SelectPhotoManager setFrom(int from) {
        config.fromType = from;
        return this;
    }

    /**
     * Whether the picker opens on the phone's default folders (the three-tab picker: all photos,
     * videos, folders) rather than the plain timeline of the given images (hasCustomList).
     */
    public SelectPhotoManager displayDefaultFolder(boolean display) {
        // Only the flag changes: display true clears hasCustomList as set by setPresetImages, but
        // presetImages itself stays stored.
        config.hasCustomList = !display;
        return this;
    }

    /**
     * Whether the picker was opened by a backup tip (the caller's undone backup guide); kept on
     * the config as showBackupTips.
     */
    public SelectPhotoManager setIsShowBackupPhotoTips(boolean show) {
        config.showBackupTips = show;
        return this;
    }

    public SelectPhotoManager setSingleSelect(boolean singleSelect) {
        return setSinglePick(singleSelect);
    }

    /**
     * Same as startCloudSelect.
     */
    public void start(Context context, SelectListener selectListener) {
        startCloudSelect(context, selectListener);
    }

    public SelectPhotoManager setSubtitle(final String subtitle) {
        // Lazy like the older setters, so it can open a chain without a prior create.
        if(instance == null){
            getInstance();
        }
        instance.config.subtitle = subtitle;
        return instance;
    }

    /**
     * 全局配置
     */
    public static class SelectConfig {
        public boolean allowShrink;
        /** Whether photos still waiting in the backup queue / already backed up may be picked (MomentPhotoBigActivity). */
        public boolean allowBackupQueue = true;
        public boolean allowBackedUp = true;
        /**
         * Keys of preselected items; null until setSelectedItems or setSelectedRemoteItems
         * receives a non-null list.
         */
        public Set<ItemKey> selectedKeys;
        public int viewMode;
        public int sortMode;
        /**
         * This default, hintText and submitText are looked up from string resources each time a
         * SelectConfig is built, which happens in getInstance.
         */
        public String albumName = GalleryActionUtils.getStringRes(R.string.add_to_album);
        public String emptyHint = "还没有东西哦";
        public boolean multiSelect = false;
        public boolean showHeader = false;
        public boolean allowPreview = false;
        public String hintText = AppContextHolder.getString(R.string.dialog_login_msg_backup);
        public boolean hasCustomList = false;
        public boolean singlePick = false;
        public ArrayList<AbsImageInfo> presetImages = null;
        public List<String> tagList = null;
        /**
         * Resource id; setTagList replaces it only with a non-zero hint.
         */
        public int selectedHint = R.string.had_select;
        public boolean clearOnStart = false;
        public ArrayList<ArrayList<ImageInfo>> groupedImages = null;
        /** Group select: whether photos of status 2, and of statuses 0, 1, 3 and 4, may be picked. */
        public boolean allowTypeTwo = false;
        public boolean allowOtherTypes = false;
        /**
         * Stays at Integer.MAX_VALUE with maxSelectSet false until setMaxSelect writes both.
         */
        public int maxSelect = Integer.MAX_VALUE;
        public boolean maxSelectSet = false;

        public boolean finishOnConfirm = true; // finish after complete select
        public boolean autoDismiss = false;
        public boolean showStatusBar = true;
        public boolean showBottomBar = false;
        public boolean lockOrientation = false;
        public boolean showLoading = false;
        public boolean showSelectAll = true;
        public boolean enableSwipe = false;
        public boolean showCounter = true;
        public String subtitle = null;
        public String searchKeyword = null;
        public boolean showDivider = true;
        public boolean showThumb = true;
        public boolean showSort = false;
        public boolean hideCloud = false;
        public boolean showVideo = false;
        public boolean showEdit = false;
        public boolean showCheckAll = false;
        public boolean autoSelect = true;
        public ArrayList<LaunchCallback> listeners = null;
        /**
         * Both stay 0 unless setColumnCount or setMaxSpan is called.
         */
        public int columnCount = 0;
        public int maxSpan = 0;
        @Nullable
        public CloudAlbum album = null;
        public String emptyTitle = null;
        public boolean showSelectMark = true;
        /**
         * Null until setExistImages runs, and a set, possibly empty, after it.
         */
        public Set<String> disabledNames = null;
        public int disabledWordingId = R.string.had_select;
        public boolean allowAllFolders = true;
        public boolean backupEnabled = true;
        public boolean directPick = false;
        public int fromType = 0;
        public int sourceType = 0;
        public int goldTaskValue = 0;
        public Set<String> hiddenNames = null;
        public String hiddenText = null;
        public boolean hideBottomBar = false;
        public String loginTitle = null;
        public boolean needGestureLock = false;
        public boolean needLogin = false;
        public List<String> presetPaths = null;
        public boolean resetOnDestroy = false;
        public String scrollKey = null;
        public boolean selectAllOnStart = false;
        public boolean showBackedUpTag = false;
        public boolean showBackupBar = false;
        public boolean showEditOption = false;
        public boolean showPhoto = true;
        public boolean showRightButton = false;
        public boolean showRightInFolder = false;
        public boolean showSectionSelectAll = true;
        public String submitText = AppContextHolder.getString(R.string.confirm);
        public boolean twoTabMode = false;
        public boolean showGif = true;
        public boolean showCamera = false;
        public boolean showPrivacy = true;
        public boolean showScreenshot = true;
        public boolean showBackupTips = false;
    }

    /**
     * key util class
     */
    public static class ItemKey {
        /**
         * Exactly one of photo and remoteItem is set, chosen by the constructor used; equals and
         * hashCode test photo first and otherwise use remoteItem.
         */
        AbsImageInfo photo;
        CloudImageItem remoteItem;

        public ItemKey(AbsImageInfo photo) {
            this.photo = photo;
        }

        @Override
        public boolean equals(Object o) {
            // A local key compares by path and a cloud key by name. An empty path or name matches
            // nothing, so two distinct keys whose paths are both "" can both stay in a HashSet.
            if (o == null) return false;
            if (this.photo != null) {
                if ((TextUtils.isEmpty(photo.path) || TextUtils.isEmpty(((ItemKey) o).photo.path))) {
                    return false;
                }
                return this.photo.path.equals(((ItemKey) o).photo.path);
            } else {
                if ((TextUtils.isEmpty(remoteItem.getName()) || TextUtils.isEmpty(((ItemKey) o).remoteItem.getName()))) {
                    return false;
                }
                return remoteItem.getName().equals(((ItemKey) o).remoteItem.getName());
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same field equals compares, so keys equal by path or name share a hash;
            // empty values hash to 0.
            if (this.photo != null) {
                if (TextUtils.isEmpty(photo.path)) return 0;
                return photo.path.hashCode();
            } else {
                if (TextUtils.isEmpty(remoteItem.getName())) return 0;
                return remoteItem.getName().hashCode();
            }
        }

        public ItemKey(CloudImageItem photo) {
            this.remoteItem = photo;
        }
    }
}
