/*
 * Keeps one process-wide, lock-guarded cache of moment templates: a list of built-in templates and
 * a list of topic templates. reload() clears both lists under the write lock. It fills the first
 * list from a JSON description built in code and the second from JSON stored in preferences, then
 * posts CodeEvent(2) through EventBus once the lock is released. Both loaders turn entries into
 * TemplateConfigItem objects and keep only those that TemplateValidator.isSupported accepts.
 * Readers take the read lock and get either a copy of a list or the first matching item, while
 * static helpers parse server template JSON and copy bundled template assets to storage.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.main.moment.edit.view.tag.TagOrderUtil;
import com.tencent.gallerymanager.ui.main.moment.f0.c.CodeEvent;
import com.tencent.gallerymanager.ui.main.moment.model.MomentSession;
import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;
import com.tencent.gallerymanager.ui.main.moment.music.MusicUtils;
import com.tencent.gallerymanager.ui.main.story.moment.MomentResourceManager;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.PrefsUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moment 模板广场缓存
 */
public class TemplateSquareCache {

    /**
     * Created lazily by getInstance and shared by every caller; the constructor is private, so no
     * other instance exists.
     */
    private static TemplateSquareCache instance;

    /**
     * Template ids whose bundled assets preloadAssets copies; each id is turned into a folder name
     * by getFolderName.
     */
    public static final int[] preloadIds = new int[]{1};

    public static int[] typeIds = new int[]{18, 1002, 1000, 1, 1001, 1003};

    /**
     * Built-in templates filled by loadBuiltinTemplates, guarded by cacheLock and searched by
     * getTemplateById and getDefaultTemplate.
     */
    private final ArrayList<TemplateConfigItem> templateItems = new ArrayList<>();

    /**
     * Templates from topics of type 1 in the cached square JSON, guarded by cacheLock.
     */
    private final ArrayList<TemplateConfigItem> topicItems = new ArrayList<>();
    /**
     * Many readers may hold the read lock at once, and a writer excludes all others. A thread
     * holding the write lock may take it again, which reload relies on when its loaders call
     * lockWrite while it already holds the lock.
     */
    private ReentrantReadWriteLock cacheLock;

    /**
     * The constructor does not fill the lists, so a caller must run reload before the getters
     * return anything; the tag order index is built once, when the singleton is created.
     */
    private TemplateSquareCache() {
        this.cacheLock = new ReentrantReadWriteLock();
        TagOrderUtil.buildIndex();
    }

    private void initialize() {
    }

    /**
     * Parses the preference-stored JSON into topicItems, and a null or empty cache string skips
     * parsing. The root must have a topics array and each topic a templates array. getJSONArray
     * throws when either is absent, which ends the load, but items already added from earlier
     * topics stay in the list.
     */
    private void loadFromCache(){
        String cacheJson = readCacheJson();
        if(!TextUtils.isEmpty(cacheJson)){
            try {
                JSONObject object = new JSONObject(cacheJson);
                String log = "XC600 parseJson cacheJson:" + cacheJson;
                JSONArray topics = object.getJSONArray("topics");
                lockWrite();
                for (int i = 0; i < topics.length(); i++) {
                    JSONObject cate = topics.getJSONObject(i);
                    // optInt gives 0 to a topic without a type, so such a topic never adds to
                    // topicItems.
                    int type = cate.optInt("type");
                    JSONArray templates = cate.getJSONArray("templates");
                    for (int j = 0; j < templates.length(); j++) {
                        // Each template is parsed together with its enclosing topic object, and a
                        // null result is skipped.
                        TemplateConfigItem item = parseTopicTemplate(cate, templates.getJSONObject(j));
                        if (item == null) {
                            continue;
                        }
                        // Drops templates whose version or face mode is not in TemplateValidator's
                        // lists.
                        if (!TemplateValidator.isSupported(item)) {
                            continue;
                        }
                        // 只有类型为 1 的专题模板进入专题列表
                        if (1 == type) {
                            this.topicItems.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                unlockWrite();
            }
        }
    }


    /**
     * Builds one TemplateConfigItem for each top-level key of the JSON from buildBuiltinJson,
     * where the key is the template's folder under the moment directory. Each entry is parsed
     * inside its own catch of Throwable. An entry that fails is skipped and the remaining entries
     * still load; for example, an entry with no music object makes bgmJson null and bgmJson.optInt
     * throw.
     */
    private void loadBuiltinTemplates() {
        String jpJson = buildBuiltinJson();
        try {
            JSONObject tempJson = new JSONObject(jpJson);
            Iterator<String> iterator = tempJson.keys();
            while (iterator.hasNext()) {
                try {
                    String folderName = iterator.next();
                    JSONObject jpTempJson = tempJson.optJSONObject(folderName);
                    TemplateConfigItem item = new TemplateConfigItem();
                    item.templateId = jpTempJson.optInt("tid");
                    item.nameCn = jpTempJson.optString("name");
                    item.name = jpTempJson.optString("english_name");
                    item.description = jpTempJson.optString("describe");
                    item.zipMd5 = jpTempJson.optString("md5");
                    item.zipUrl = jpTempJson.optString("url");
                    // localDir and coverUrl are the moment directory joined with the folder key
                    // and with the cover path, e.g. moment_jp and
                    // moment_jp/resource/mengzhihuajia.png for the entry built below.
                    item.localDir = StoragePaths.getMomentDir() + folderName;
                    item.coverUrl = StoragePaths.getMomentDir() + jpTempJson.optString("cover");
                    item.language = jpTempJson.optString("translation", "en");
                    item.vipFlag = jpTempJson.optInt("vip", 0);
                    item.isBuiltin = true;
                    item.faceMode = jpTempJson.optInt("is_face", TemplateConfigItem.FACE_MODE_DEFAULT);
                    item.context = "";
                    // When version or is_face is missing, the defaults are constants that
                    // TemplateValidator lists, so such an entry still passes isSupported.
                    item.version = jpTempJson.optInt("version", TemplateConfigItem.TYPE_LONG_TWO);
                    item.accessType = jpTempJson.optInt("sourceAccessType", TemplateConfigItem.ACCESS_TYPE_ZERO);
                    item.imageDurations = new ArrayList();
                    // Template id 1 is marked as featured, and the built-in entry below has tid 1.
                    if(item.templateId == 1){
                        item.isFeatured = true;
                    }


                    // When TemplateApplier.ensureItems returns false, the template falls back to
                    // 30 images with a duration of 3000 each, which gives 30 entries in
                    // imageDurations.
                    if (!TemplateApplier.ensureItems(item)) {
                        item.maxImageCount = 30;
                        item.imageDurations = new ArrayList<>();
                        for (int i = 0; i < item.maxImageCount; i++) {
                            item.imageDurations.add(3000);
                        }
                    }

                    MomentMusicInfo bgm = new MomentMusicInfo();
                    JSONObject bgmJson = jpTempJson.optJSONObject("music");
                    // The built-in JSON stores id as the string "200"; optInt converts numeric
                    // strings, so type becomes 200.
                    bgm.type = bgmJson.optInt("id");
                    bgm.name = bgmJson.optString("name");
                    bgm.path = bgmJson.optString("url");
                    bgm.previewUrl = bgmJson.optString("file_name");
                    bgm.md5 = bgmJson.optString("md5");
                    // The local music path is getMusicDir(false) plus file_name, so for the
                    // built-in entry it ends in sky_mirror.m4a.
                    bgm.fileUrl = MusicUtils.getMusicDir(false) + bgm.previewUrl;
                    bgm.beatPoints = new ArrayList();

                    // tab holds beat points. A missing tab leaves beatPoints empty, and an entry
                    // that is not numeric becomes 0 through optInt.
                    JSONArray tabArray = bgmJson.optJSONArray("tab");
                    if (null != tabArray) {
                        for (int i = 0; i < tabArray.length(); i++) {
                            bgm.beatPoints.add(tabArray.optInt(i));
                        }
                    }
                    item.audioMusic = bgm;
                    item.speedLevel = TemplateConfigItem.TYPE_SHORT_FOUR;

                    // The write lock is held only for the list update and music copy; the JSON
                    // work above runs without it.
                    lockWrite();
                    if(TemplateValidator.isSupported(item)) {
                        this.templateItems.add(item);
                        // Music is copied only for templates that passed validation.
                        MomentResourceManager.copyMusicFromPackage(item, item.songMusic);
                        MomentResourceManager.copyMusicFromPackage(item, item.audioMusic);
                    }
                    unlockWrite();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a JSON object keyed by folder name that holds one built-in template, moment_jp, in
     * the field shape that loadBuiltinTemplates reads. If a put throws JSONException, the fields
     * added before the failure are still returned.
     */
    private String buildBuiltinJson(){
        JSONObject data = new JSONObject();
        try {


            JSONObject jpTemp = new JSONObject();
            jpTemp.put("tid", 1);
            jpTemp.put("name", "温暖治愈");
            jpTemp.put("english_name", "moment_jp");
            jpTemp.put("describe", "如果可以选择，我宁愿留在原地，像月下的茶花一样，在属于自己的小院子里慢慢治愈。");

            JSONObject jpMusic = new JSONObject();
            jpMusic.put("id", "200");
            JSONArray jpTab = new JSONArray();
            jpTab.put(9);
            jpMusic.put("tab", jpTab);
            jpMusic.put("name", "SKY MIRROR");
            // url is a path relative to the template folder, and loadBuiltinTemplates stores it
            // unchanged in bgm.path.
            jpMusic.put("url", "moment_jp/" + "resource" + File.separator + "sky_mirror.m4a");
            jpMusic.put("file_name", "sky_mirror.m4a");
            jpTemp.put("music", jpMusic);

            JSONObject jpTMEMusic = new JSONObject();
            jpTMEMusic.put("songId", "2D331C21DF100D155569BB40AF7AEF08");
            jpTMEMusic.put("name", "잠언10장 의인은 영원한 기초");
            jpTMEMusic.put("artist", "Pray Time");
            jpTemp.put("tmeMusic", jpTMEMusic);

            jpTemp.put("translation", "jp");
            jpTemp.put("cover", "moment_jp" + "/" + "resource" + "/" + "mengzhihuajia.png");
            jpTemp.put("is_face", TemplateConfigItem.FACE_MODE_DEFAULT);
            jpTemp.put("version", TemplateConfigItem.TYPE_LONG_TWO);
            jpTemp.put("sourceAccessType", TemplateConfigItem.ACCESS_TYPE_ZERO);
            data.put("moment_jp", jpTemp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * Rebuilds both lists under a single write-lock hold: built-ins first, then the cached topics.
     * The loaders' nested lockWrite calls only add to this hold, so readers wait until the rebuild
     * ends. An exception is printed, and the lists keep whatever was loaded before it. The event
     * is posted after the lock is released, so a subscriber that calls the getters does not wait
     * on this rebuild.
     */
    public void reload() {
        long start = System.currentTimeMillis();
        try {
            lockWrite();
            this.templateItems.clear();
            this.topicItems.clear();
            loadBuiltinTemplates();
            initialize();
            loadFromCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            unlockWrite();
        }
        EventBus.getDefault().post(new CodeEvent(2));
        String log = "loadTemplateData time = " + (System.currentTimeMillis() - start);
    }


    /**
     * Returns a new list holding the same item objects. Callers may change the list freely, but
     * any change to an item is seen by every reader. The method returns null only if the copy
     * throws.
     */
    public ArrayList<TemplateConfigItem> getTemplates() {
        try {
            lockRead();
            return new ArrayList<>(templateItems);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            unlockRead();
        }
        return null;
    }

    /**
     * Same copy rules as getTemplates, applied to the topic list.
     */
    public ArrayList<TemplateConfigItem> getTopicTemplates() {
        try {
            lockRead();
            return new ArrayList<>(topicItems);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            unlockRead();
        }
        return null;
    }

    /**
     * Linear search of the topic list by templateId that returns the first match or null. The
     * result is the cached instance, not a copy, and the finally block releases the read lock on
     * every return.
     */
    public TemplateConfigItem getTopicTemplate(int topid) {
        try {
            lockRead();
            Iterator<TemplateConfigItem> iterator = this.topicItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return null;
                }
                TemplateConfigItem item = iterator.next();
                if (item.templateId == topid) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            unlockRead();
        }
        return null;
    }

    /**
     * Searches only the built-in list, so a template loaded only as a topic is not found here;
     * returns the first item with the id, or null.
     */
    public TemplateConfigItem getTemplateById(int id) {
        try {
            lockRead();
            Iterator<TemplateConfigItem> iterator = this.templateItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return null;
                }
                TemplateConfigItem item = iterator.next();
                if (item.templateId == id) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            unlockRead();
        }
        return null;
    }

    /**
     * Gives the config path of the session's template, or null when the session or its template is
     * null.
     */
    public static String getSourceKey(MomentSession session) {
        if(session != null && session.getTemplateItem() != null) {
            return session.getTemplateItem().getConfigPath();
        }
        return null;
    }

    /**
     * Reads the stored square JSON that loadFromCache parses, under template_square_cache_key in
     * the template_square_file_cache preferences.
     */
    public static String readCacheJson(){
        return PrefsUtil.getPrefs(AppContextHolder.context, "template_square_file_cache")
                .getString("template_square_cache_key");
    }


    /**
     * 解析模板对象
     * @param oj 模板 json对象
     * @return 模板信息对象 TemplateConfigItem
     */
    public static TemplateConfigItem parseTemplateItem(JSONObject oj) {
        // Maps server field names onto TemplateConfigItem. A missing numeric field becomes 0 and a
        // missing string becomes empty, except translation, which defaults to en, and is_face and
        // sourceAccessType, which default to constants.
        if (oj != null) {
            TemplateConfigItem item = new TemplateConfigItem();
            item.templateId = oj.optInt("templateId");
            item.nameCn = oj.optString("templateNameCN");
            item.name = oj.optString("templateName");
            item.description = ""; // 模板描述是没有的
            item.zipMd5 = oj.optString("androidZipMD5");
            item.zipUrl = oj.optString("androidZipUrl");
            item.demoUrl = oj.optString("demoUrl");
            // localDir is the moment directory plus whatever FileUtils.getFileNameWithoutExtension
            // returns for the zip URL.
            item.localDir = StoragePaths.getMomentDir() + FileUtils.getFileNameWithoutExtension(item.zipUrl);
            item.coverUrl = oj.optString("coverUrl");
            item.language = oj.optString("translation", "en");
            item.vipFlag = oj.optInt("isVip", 0);
            item.freeStartTime = oj.optLong("freeDateStart");
            item.freeEndTime = oj.optLong("freeDateEnd");
            item.faceMode = oj.optInt("is_face", TemplateConfigItem.FACE_MODE_DEFAULT);
            item.isBuiltin = false;
            // maxImage defaults to 0, and the same count is passed to parseDurations below.
            item.maxImageCount = oj.optInt("maxImage", 0);
            JSONArray singles = oj.optJSONArray("single_img_tag");
            if(singles != null){
                for (int i = 0; i < singles.length(); i++) {
                    String single = singles.optString(i);
                    // Empty and missing tags are skipped.
                    if(TextUtils.isEmpty(single)){
                        continue;
                    }
                    item.singleImageTags.add(single);
                }
            }
            item.imageDurations = new ArrayList<>();

            // 广场模版的duration读取
            if(!TemplateApplier.ensureItems(item)) {
                // A null or empty parse result leaves imageDurations as an empty list rather than
                // null.
                String duration = oj.optString("imageDuration");
                List<Integer> durationList = TemplateApplier.parseDurations(duration, item.maxImageCount);
                if (durationList != null && !durationList.isEmpty()) {
                    item.imageDurations.addAll(durationList);
                }
            }

            // music
            String songId = oj.optString("songId");
            // A non-empty songId creates songMusic with type -3. The song id doubles as its md5
            // and the artist is kept in coverUrl. The local file path is getMusicDir(true) plus
            // the song name.
            if (!TextUtils.isEmpty(songId)) {
                MomentMusicInfo tbsBgm = new MomentMusicInfo();
                tbsBgm.type = -3;
                tbsBgm.musicId = songId;
                tbsBgm.name = oj.optString("songName");
                tbsBgm.coverUrl = oj.optString("songArtist");
                tbsBgm.fileUrl = MusicUtils.getMusicDir(true) + tbsBgm.name;
                tbsBgm.md5 = tbsBgm.musicId;
                item.songMusic = tbsBgm;
            }

            int audioId = oj.optInt("audioId");
            // Only a positive audioId creates audioMusic; 0, a negative value or a missing field
            // leaves it unassigned. The file name taken from audioUrl serves both as previewUrl
            // and as the end of the local path.
            if (audioId > 0) {
                String audioUrl = oj.optString("audioUrl");
                MomentMusicInfo bgm = new MomentMusicInfo();
                bgm.type = audioId;
                bgm.path = audioUrl;
                bgm.previewUrl = FileUtils.getFileName(audioUrl);
                bgm.fileUrl = MusicUtils.getMusicDir(false) + bgm.previewUrl;
                bgm.beatPoints = new ArrayList<>();
                item.audioMusic = bgm;
            }

            item.authorId = oj.optInt("authorId");
            item.authorName = oj.optString("authorName");
            item.fullDescription = oj.optString("templateDesc");

            item.dynamicCoverUrl = oj.optString("dynamicCoverUrl");
            item.viewCount = oj.optInt("views");
            item.likeCount = oj.optInt("likes");
            item.avatarUrl = oj.optString("avatarUrl");
            item.hotFlag = oj.optInt("isHot");
            item.webUrl = oj.optString("xmhUrl");
            item.h5Url = oj.optString("h5Url");
            // Unlike the built-in loader, a missing version defaults to 0 here, and isSupported
            // accepts that only if 0 equals one of its version constants.
            item.version = oj.optInt("version");
            item.context = oj.optString("context");
            item.tip = oj.optString("strTip");
            item.shareDescription = oj.optString("shareDesc");
            item.accessType = oj.optInt("sourceAccessType", TemplateConfigItem.ACCESS_TYPE_ZERO);
            return item;
        }
        return null;
    }

    /**
     * 解析专题中的模板对象
     * @param topicOj 专题 json对象
     * @param oj 模板 json对象
     * @return 模板信息对象 TemplateConfigItem
     */
    public static TemplateConfigItem parseTopicTemplate(JSONObject topicOj, JSONObject oj) {
        // A null template object yields null, which loadFromCache skips; otherwise topicId and
        // topicName are copied into categoryId and tag.
        TemplateConfigItem item = parseTemplateItem(oj);
        if (item != null) {
            item.categoryId = topicOj.optInt("topicId");
            item.tag = topicOj.optString("topicName");
        }
        return item;
    }

    /**
     * 拷贝预览模板资源
     */
    public static void preloadAssets(Context cxt) {
        // Copies bundled assets for each id in preloadIds, which holds the single id 1.
        copyAssetsIfNeeded(cxt, preloadIds);
    }

    /**
     * For each id, copies the asset directory moment/<folder> into the moment directory when any
     * of these holds: the folder does not exist, its version file is empty, the bundled v is
     * higher, or reading or parsing throws. Example: a stored {"v":2} and a bundled {"v":3} copy,
     * while equal values do not. A stored file without v counts as 0 and a bundled one as 1, so
     * that case copies. An empty bundled version means no copy.
     */
    private static void copyAssetsIfNeeded(Context cxt, int[] assetTemplateIds) {
        for (int assetTemplateId : assetTemplateIds) {
            String sdcardFolder = StoragePaths.getMomentDir() + TemplateSquareCache.getFolderName(assetTemplateId);
            File file = new File(sdcardFolder);
            if (!file.exists()) {
                FileUtils.copyAssetsDirectory(cxt.getApplicationContext(), "moment/" + TemplateSquareCache.getFolderName(assetTemplateId), StoragePaths.getMomentDir() + TemplateSquareCache.getFolderName(assetTemplateId));
            } else {
                try {
                    String localJson = FileUtils.readFileAsString(StoragePaths.getMomentDir() + TemplateSquareCache.getFolderName(assetTemplateId) + File.separator + "version");
                    int v = 0;
                    if (TextUtils.isEmpty(localJson)) {
                        FileUtils.copyAssetsDirectory(cxt.getApplicationContext(), "moment/" + TemplateSquareCache.getFolderName(assetTemplateId), StoragePaths.getMomentDir() + TemplateSquareCache.getFolderName(assetTemplateId));
                    } else {
                        v = new JSONObject(localJson).optInt("v", 0);
                        String assetsJson = FileUtils.readAssetAsString(cxt, "moment/" + TemplateSquareCache.getFolderName(assetTemplateId) + File.separator + "version");
                        if (!TextUtils.isEmpty(assetsJson)) {
                            int v2 = new JSONObject(assetsJson).optInt("v", 1);
                            if (v2 > v) {
                                FileUtils.copyAssetsDirectory(cxt.getApplicationContext(), "moment/" + TemplateSquareCache.getFolderName(assetTemplateId), StoragePaths.getMomentDir() + TemplateSquareCache.getFolderName(assetTemplateId));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FileUtils.copyAssetsDirectory(cxt.getApplicationContext(), "moment/" + TemplateSquareCache.getFolderName(assetTemplateId), StoragePaths.getMomentDir() + TemplateSquareCache.getFolderName(assetTemplateId));
                }
            }
        }
    }

    /**
     * Returns moment_jp for any id.
     */
    public static String getFolderName(int assetTemplateId){
        return "moment_jp";
    }

    /**
     * Each lockRead must be matched by one unlockRead on the same thread, because the lock counts
     * holds.
     */
    public void lockRead() {
        this.cacheLock.readLock().lock();
    }

    public void unlockRead() {
        this.cacheLock.readLock().unlock();
    }

    /**
     * Blocks while another thread holds either lock, and may be nested by the thread that already
     * holds it. A thread holding only the read lock would block here forever, because the read
     * lock cannot be upgraded.
     */
    public void lockWrite() {
        this.cacheLock.writeLock().lock();
    }

    /**
     * Any exception from the release is ignored, such as IllegalMonitorStateException when this
     * thread holds no write lock.
     */
    public void unlockWrite() {
        try {
            this.cacheLock.writeLock().unlock();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first item in templateItems flagged isBuiltin, or null if there is none.
     */
    public TemplateConfigItem getDefaultTemplate() {
        try {
            lockRead();
            Iterator<TemplateConfigItem> iterator = this.templateItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return null;
                }
                TemplateConfigItem item = iterator.next();
                if (item.isBuiltin) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            unlockRead();
        }
        return null;
    }


    /**
     * The first call creates the instance inside a class-level lock, so concurrent first calls
     * build only one.
     */
    public static TemplateSquareCache getInstance() {
        synchronized (TemplateSquareCache.class) {
            if (instance == null) {
                instance = new TemplateSquareCache();
            }
        }
        return instance;
    }



}
