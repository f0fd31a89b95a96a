/*
 * Keeps an in-memory index of a photo list and answers free-text searches against it on a
 * dedicated HandlerThread. The constructor copies the images, starts the thread and queues message
 * 0. The handler for message 0 builds keyword-to-image maps for categories, places, face clusters,
 * relation groups and holidays, fills a KeywordMatchIndex with category and place keywords, and
 * then posts onInitFinished to the main thread. submitSearch queues message 1, and handleSearch
 * first runs searchImages on the raw text; when that finds nothing it retries with the output of
 * WenzhiTextHelper.correctText, then with synonyms, each fetched on a pool thread and handed back
 * through wait/notify on workerThread. Image-removal events arrive on the main thread and are
 * forwarded as message 2, so after construction imageList is changed only on the worker thread.
 */
package com.tencent.gallerymanager.search;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.model.AddressInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.cloud.CoordinatorManager;
import com.tencent.gallerymanager.search.config.ClassifySearchConfig;
import com.tencent.gallerymanager.search.config.LocationSearchConfig;
import com.tencent.gallerymanager.module.search.match.KeywordMatch;
import com.tencent.gallerymanager.module.search.match.KeywordMatchIndex;
import com.tencent.gallerymanager.datetime.ChineseDateParser;
import com.tencent.gallerymanager.datetime.DateTimeFilter;
import com.tencent.gallerymanager.datetime.HolidayMatcher;
import com.tencent.gallerymanager.wenzhi.WenzhiTextHelper;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each instance owns one worker thread; the maps and sets built in initData are written on that
 * thread and read there by searchImages, while the public getters hand the same map objects to any
 * caller.
 */
public class KeywordSearcher {

    /**
     * Both callbacks are delivered through mainHandler, so they run on the main looper;
     * onInitFinished fires at most once, after initData, and onSearchResult may receive null or an
     * empty list when nothing matches.
     */
    public interface SearchCallback {
        void onSearchResult(ArrayList<ImageInfo> result);
        void onInitFinished();
    }

    /**
     * Set to null by release; every post to the main thread checks it again, so a callback queued
     * before release does nothing if release runs first.
     */
    private SearchCallback listener;
    private static final String THREAD_NAME = "com.tencent.gallerymanager.n.i.b";

    /**
     * 同步锁
     */
    private final HandlerThread workerThread;

    /**
     * Turns the query text left after person and place names are cut out into a DateTimeFilter;
     * when its filterEnabled flag is set, its filter method narrows a result set.
     */
    private ChineseDateParser tagFilter = new ChineseDateParser();

    /**
     * A private copy of the constructor's list, so adding to or removing from the caller's list
     * does not reach the searcher.
     */
    private ArrayList<ImageInfo> imageList;

    /**
     * Every string searchImages accepts as a place: config keywords, tokens from the
     * location_match, citylist and earthlist raw resources, and every key of locationImages.
     */
    private HashSet<String> locationKeywords;

    /**
     * Maps country, province and city labels to the images whose address resolves to them;
     * province and city labels may have their last character cut, and a list may also be held by
     * cityImages.
     */
    private HashMap<String, ArrayList<ImageInfo>> locationImages;

    /**
     * Holds only the city labels whose list was first created by the city branch; the values are
     * the same list objects as in locationImages, so later additions show in both.
     */
    private HashMap<String, ArrayList<ImageInfo>> cityImages;

    /**
     * Maps category names to the images whose tag ids, plus the added video, GIF or screenshot id,
     * resolve to that name through categoryNames.
     */
    private HashMap<String, ArrayList<ImageInfo>> classifyImages;

    /**
     * Maps face cluster paths to the images of every face in the clusters with that path; clusters
     * that share a path are merged into one list.
     */
    private HashMap<String, ArrayList<ImageInfo>> personImages;

    /**
     * Maps holiday names to images, as returned by HolidayMatcher over imageList at init time.
     */
    private HashMap<String, ArrayList<ImageInfo>> sceneImages;

    /**
     * Maps relation labels to the images of all clusters of that type; type 1 uses the self
     * string, and types with no images are left out.
     */
    private HashMap<String, ArrayList<ImageInfo>> relationImages;

    /**
     * The holiday names from the same HolidayMatcher; searchImages tests matched words against
     * this set, and getSceneKeywords exposes it.
     */
    private HashSet<String> sceneKeywords;

    /**
     * Cluster paths sorted longest first, so the first name found inside a query is the longest
     * one that fits.
     */
    private ArrayList<String> personNames;

    /**
     * The keys of relationImages; matched keywords and their synonyms are tested against this set.
     */
    private HashSet<String> relationNames;
    /**
     * Maps every keyword of each category line, the category name included, to that category name.
     */
    private HashMap<String, String> keywordToCategory;
    /**
     * Maps a category id to its name; images are filed by looking up their tag ids here, so a line
     * whose id fails to parse adds its keywords but files no images under its category.
     */
    private HashMap<Integer, String> categoryNames;

    private Handler mainHandler;
    /**
     * Hand-off flag between handleSearch and its pool tasks: it is cleared before each async step,
     * set once that step's result is stored, and the worker thread waits while it is false.
     */
    private AtomicBoolean translationDone = new AtomicBoolean();
    /**
     * The output of WenzhiTextHelper.correctText for the current generation, written by a pool
     * thread under the workerThread lock.
     */
    private String translatedQuery;
    /**
     * Incremented once per handleSearch; the correction task compares it with the value it
     * captured, so a task left from an earlier search neither stores its text nor wakes the
     * current wait.
     */
    private volatile int searchGeneration;
    /**
     * Written by a pool thread before translationDone is set; it is keyed by word, so searchImages
     * can look up the list for each matched keyword.
     */
    private HashMap<String, ArrayList<String>> synonymMap;

    /**
     * Runs messages 0, 1 and 2 one at a time in send order on workerThread, which keeps initData
     * ahead of every search and keeps removals in step with searches.
     */
    private Handler workerHandler;
    /**
     * Built at the start of initData, before the loaders run, because each loader adds keywords
     * only to a non-null matcher; release sets it to null.
     */
    private KeywordMatchIndex keywordMatcher;
    //自拍识别
    private String[] selfAliases;

    /**
     * The self-alias strings are resolved from resources here, once, so searchImages can rewrite
     * them on every query without looking them up again.
     */
    public KeywordSearcher(ArrayList<ImageInfo> images, SearchCallback listener) {
        //自拍识别
        selfAliases = new String[]{
                GalleryActionUtils.getStringRes(R.string.my_photo),
                GalleryActionUtils.getStringRes(R.string.my_self_person),
                GalleryActionUtils.getStringRes(R.string.my_alone),
                GalleryActionUtils.getStringRes(R.string.my_zhen),
                GalleryActionUtils.getStringRes(R.string.my_king),
                GalleryActionUtils.getStringRes(R.string.my_old),
                GalleryActionUtils.getStringRes(R.string.my_down)
        };
        this.listener = listener;
        this.imageList = new ArrayList<>(images);

        // The thread is started before getLooper is called below, because getLooper returns null
        // for a HandlerThread that was never started.
        workerThread = ThreadPoolManager.getInstance().newHandlerThread(THREAD_NAME);
        workerThread.start();
        // The guard keeps the same instance from being registered twice; release unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mainHandler = new Handler(Looper.getMainLooper());
        workerHandler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Only the constructor sends message 0, so this runs once and before any
                    // search queued after construction.
                    case 0:
                        //初始化关键词匹配库keywordMatcher及各类数据
                        initData();

                        // Checked here to skip the post, and again inside the Runnable because
                        // release may clear the listener before the Runnable runs.
                        if (KeywordSearcher.this.listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (KeywordSearcher.this.listener != null) {
                                        KeywordSearcher.this.listener.onInitFinished();
                                    }
                                }
                            });
                        }
                        break;
                    case 1:
                        handleSearch(msg);
                        break;
                    case 2:
                        // Carries images from an ImageListEvent. Only imageList shrinks; the maps
                        // built in initData keep their entries.
                        ArrayList<ImageInfo> removelist = (ArrayList<ImageInfo>) msg.obj;
                        if (removelist != null) {
                            imageList.removeAll(removelist);
                        }
                        break;
                    default:
                        break;
                }

                return false;
            }
        });
        // Queued as soon as the handler exists, so a submitSearch made right after construction
        // lands behind it and sees fully built maps.
        workerHandler.sendEmptyMessage(0);
    }

    /**
     * Queues a search on the worker thread; entrance is passed on to reportSearchStats, where the
     * value 0 turns reporting off.
     */
    public void submitSearch(String keyword, int entrance) {
        if (workerHandler != null) {
            //删除队列中所有的这类消息，加保险；
            workerHandler.removeMessages(1);
            // With pending searches removed first, only the newest queued keyword runs; a search
            // already executing is not stopped and still posts its own result.
            Message message = workerHandler.obtainMessage();
            message.what = 1;
            message.obj = keyword;
            message.arg1 = entrance;
            workerHandler.sendMessage(message);
        }
    }

    /**
     * Fills keywordToCategory and categoryNames from the remote config when it is enabled and
     * non-empty, otherwise from the classify_match raw resource. It then files each image under
     * the category names of its tags and adds every category keyword to keywordMatcher.
     */
    private void loadClassifyData() {
        //加载图像识别模块分类关键字
        categoryNames = new HashMap<>();
        ClassifySearchConfig classifySearchConfig = new ClassifySearchConfig();
        classifySearchConfig.read();
        keywordToCategory = new HashMap<>();
        if (classifySearchConfig.mEnable && !CollectionUtils.isCollectionEmpty(classifySearchConfig.mClassifyKeywords)) {
            for (String line : classifySearchConfig.mClassifyKeywords) {
                //格式：分类ID-分类名-关键字-关键字...
                try {
                    if (line.startsWith("//") || line.startsWith("#")) {
                        continue;
                    }
                    String[] s = line.split("-");
                    if (s != null && s.length >= 2) {
                        for (int i = 1; i < s.length; i++) {
                            keywordToCategory.put(s[i], s[1]);
                        }
                        // Integer.valueOf runs after the keyword loop, so a non-numeric id throws
                        // here with the keywords already stored; the catch skips only the rest of
                        // this line.
                        categoryNames.put(Integer.valueOf(s[0]), s[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // The fallback source uses the same line format as the config lines.
            InputStream inputStream = AppContextHolder.appContext.getResources().openRawResource(R.raw.classify_match);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line = bufReader.readLine();
                // Reading stops at end of file or at the first empty line, so lines after a blank
                // line are never loaded.
                while (!TextUtils.isEmpty(line)) {
                    try {
                        if (!line.startsWith("//") && !line.startsWith("#")) {
                            String[] s = line.split("-");
                            if (s != null && s.length >= 2) {
                                for (int i = 1; i < s.length; i++) {
                                    keywordToCategory.put(s[i], s[1]);
                                }
                                categoryNames.put(Integer.valueOf(s[0]), s[1]);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    line = bufReader.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bufReader.close();
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        //例如：人像 - <a,b,c>
        classifyImages = new HashMap<>();
        for (ImageInfo imageInfo : imageList) {
            // Copied so the ids appended below never change imageInfo.tagIds.
            ArrayList<Integer> tags = imageInfo.tagIds == null ? null : new ArrayList<>(imageInfo.tagIds);
            if (tags == null) {
                tags = new ArrayList<>();
            }

            // Video, GIF and screenshot get tag ids 20001, 20002 and 20000, so they are found
            // through categoryNames like recognised tags. The id is appended to a copy of the
            // image's list. An image with several tags is filed under several
            // categories.
            if (ImageInfoUtils.isVideo(imageInfo)) {
                tags.add(20001);
            } else if (ImageInfoUtils.isGif(imageInfo)) {
                tags.add(20002);
            } else if (ImageInfoUtils.isScreenshot(imageInfo)) {
                tags.add(20000);
            }

            // A tag id with no entry in categoryNames is ignored.
            if (tags != null && tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    String category = categoryNames.get(tags.get(i));
                    if (null != category) {
                        ArrayList<ImageInfo> list = classifyImages.get(category);
                        if (list != null) {
                            list.add(imageInfo);
                        } else {
                            ArrayList<ImageInfo> list2 = new ArrayList<>();
                            list2.add(imageInfo);
                            classifyImages.put(category, list2);
                        }
                    }
                }
            }
        }
        //分类关键字加入匹配库
        Set<String> set = keywordToCategory.keySet();
        // Only the keywords go into the matcher; classifyImages is keyed by category name, so
        // searchImages maps each matched keyword back through keywordToCategory.
        if (set != null && set.size() > 0) {
            if (keywordMatcher != null) {
                keywordMatcher.addKeywords(set);
            }
        }
    }

    /**
     * Builds personImages and personNames from named face clusters, and relationImages and
     * relationNames from relation groups. It reads FaceClusterFacade and RelationGroupManager only
     * during initData, so later cluster changes are not seen by this instance.
     */
    private void loadPersonData() {
        //FaceClusterFacade 人脸簇管理器
        personImages = new HashMap<>();
        HashSet<String> personLables = new HashSet<>();
        Collection<ClusterItem> clusterInfos = FaceClusterFacade.getInstance().getAllClusterItems();

        //人脸簇排序
        ArrayList<ClusterItem> clusterItemsList = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(clusterInfos)) {
            for (ClusterItem item : clusterInfos) {
                // faceCount is refreshed on each item before the list is sorted with
                // ClusterPriorityComparator.
                item.faceCount = FaceClusterFacade.getInstance().getFaceCount(item.itemId);
                clusterItemsList.add(item);
            }
        }
        Collections.sort(clusterItemsList, new FaceClusterFacade.ClusterPriorityComparator());
        clusterInfos = clusterItemsList;

        if (clusterInfos != null) {
            for (ClusterItem item : clusterInfos) {
                // Clusters with an empty path are skipped, so they cannot be found by name.
                if (item != null && !TextUtils.isEmpty(item.path)) {
                    personLables.add(item.path);
                    //一个簇中包含多张图片
                    CopyOnWriteArraySet<OneFaceClusterInfo> infos = FaceClusterFacade.getInstance().getFaceInfos(item.itemId);
                    ArrayList<ImageInfo> tem = new ArrayList<>();
                    if (!CollectionUtils.isCollectionEmpty(infos)) {
                        for (OneFaceClusterInfo info : infos) {
                            tem.add(info.imageInfo);
                        }
                    }

                    //维护label下的所有图像
                    if (personImages.containsKey(item.path)) {
                        // Several clusters may share one path; their images are appended to the
                        // list stored first, so the name finds all of them.
                        ArrayList<ImageInfo> tempinfs = personImages.get(item.path);
                        if (CollectionUtils.isCollectionEmpty(tempinfs)) {
                            personImages.put(item.path, tem);
                        } else {
                            tempinfs.addAll(tem);
                        }
                    } else {
                        personImages.put(item.path, tem);
                    }
                }
            }
        }

        //维护有label值的名字，按长度从长到短排序
        personNames = new ArrayList<>(personLables);
        // Sorts longest first with empty strings last. Example: with names Ann and Anna, the query
        // Anna beach meets Anna before Ann, so the shorter name does not take part of the longer
        // one.
        Collections.sort(personNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if (TextUtils.isEmpty(o1) && TextUtils.isEmpty(o2)) {
                    return 0;
                } else if (TextUtils.isEmpty(o1)) {
                    return 1;
                } else if (TextUtils.isEmpty(o2)) {
                    return -1;
                }
                return o2.length() - o1.length();
            }
        });
        //关系人脸
        relationImages = new HashMap<>();
        relationNames = new HashSet<>();
        // Each relation type that has clusters contributes at most one label; searches look up the
        // label text, not the type id.
        for (int relation : RelationLabels.allTypeIds()) {
            if (!RelationGroupManager.getInstance().hasClustersOfType(relation)){
                continue;
            }
            // Type 1 is labelled with the same self string that searchImages puts in place of
            // every self alias, so alias queries are rewritten to this label.
            String typeName = relation == 1 ? GalleryActionUtils.getStringRes(R.string.self) :
                    RelationLabels.getLabelName(relation);
            ArrayList<ClusterItem> cis = FaceClusterFacade.getInstance().getClusterItemsByType(relation);
            if (CollectionUtils.isCollectionEmpty(cis)){
                continue;
            }
            ArrayList<ImageInfo> img = new ArrayList<>();
            for (ClusterItem ci : cis){
                CopyOnWriteArraySet<OneFaceClusterInfo> fci = FaceClusterFacade.getInstance().getFaceInfos(ci.itemId);
                if (!CollectionUtils.isCollectionEmpty(fci)){
                    for (OneFaceClusterInfo i : fci){
                        img.add(i.imageInfo);
                    }
                }
            }
            // A label is added to relationNames only together with a non-empty image list, so
            // every relation label a search finds has images.
            if (!CollectionUtils.isCollectionEmpty(img)){
                relationNames.add(typeName);
                relationImages.put(typeName, img);
            }
        }
    }

    /**
     * Holiday names are not added to keywordMatcher here; searchImages reaches them only when a
     * matched keyword, the appended whole query or a synonym equals a holiday name.
     */
    private void loadSceneData() {
        //节日图片
        HolidayMatcher holidayMatcher = new HolidayMatcher(imageList);
        sceneImages = holidayMatcher.getHolidayImages();
        sceneKeywords = holidayMatcher.getHolidayNames();
    }

    /**
     * Collects place keywords from four sources, groups images by the country, province and city
     * in CoordinatorManager's address map, and adds every keyword and every group label to
     * keywordMatcher.
     */
    private void loadLocationData() {
        locationKeywords = new HashSet<>();
        LocationSearchConfig locationSearchConfig = new LocationSearchConfig();
        locationSearchConfig.read();
        // Config keywords only add to the raw-resource lists below; unlike the classify data, they
        // do not replace them.
        if (locationSearchConfig.mEnable && !CollectionUtils.isCollectionEmpty(locationSearchConfig.mLocationKeywords)) {
            for (String keyword : locationSearchConfig.mLocationKeywords) {
                locationKeywords.add(keyword);
            }
        }

        //读取资源文件
        InputStream inputStream = AppContextHolder.appContext.getResources().openRawResource(R.raw.location_match);
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufReader.readLine();
            while (!TextUtils.isEmpty(line)) {
                try {
                    // Each token of a semicolon-separated line becomes a place keyword;
                    // String.split drops trailing empty tokens.
                    String[] s = line.split(";");
                    if (s != null) {
                        for (String string : s) {
                            locationKeywords.add(string);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                line = bufReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        inputStream = AppContextHolder.appContext.getResources().openRawResource(R.raw.citylist);
        bufReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufReader.readLine();
            while (!TextUtils.isEmpty(line)) {
                try {
                    // Only the part before the first dash is kept, so a line shaped like A-B
                    // yields the keyword A.
                    String[] s = line.split("-");
                    if (s != null && s.length > 0) {
                        locationKeywords.add(s[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                line = bufReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // Same format as citylist, and reading also stops at the first empty line.
        inputStream = AppContextHolder.appContext.getResources().openRawResource(R.raw.earthlist);
        bufReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufReader.readLine();
            while (!TextUtils.isEmpty(line)) {
                try {
                    String[] s = line.split("-");
                    if (s != null && s.length > 0) {
                        locationKeywords.add(s[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                line = bufReader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bufReader.close();
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        cityImages = new HashMap<>();
        locationImages = new HashMap<>();

        //图片 - 地址
        HashMap<String, AddressInfo> infos = CoordinatorManager.getInstance().getInfoMapCopy();
        for (ImageInfo imageInfo : imageList) {
            // The address map is keyed by upper-cased image keys, so getKey is upper-cased for the
            // lookup; images with no address are left out of every place group.
            AddressInfo addressInfo = infos.get(imageInfo.getKey().toUpperCase());
            if (addressInfo != null) {
                if (!TextUtils.isEmpty(addressInfo.country)) {
                    ArrayList<ImageInfo> list = locationImages.get(addressInfo.country);
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(imageInfo);
                        locationImages.put(addressInfo.country, list);
                    } else {
                        list.add(imageInfo);
                    }
                }

                // An image is added under its country, province and city labels, so one image can
                // sit in up to three lists.
                if (!TextUtils.isEmpty(addressInfo.province)) {
                    String nameLabel = addressInfo.province;
                    // 去除省字
                    int index = nameLabel.lastIndexOf(GalleryActionUtils.getStringRes(R.string.province));
                    // When lastIndexOf finds the province suffix after position 0, the label is
                    // the name minus its last character; a name that starts with the suffix, at
                    // index 0, is used unchanged.
                    if (index > 0) {
                        nameLabel = addressInfo.province.substring(0, addressInfo.province.length() - 1);
                    }

                    ArrayList<ImageInfo> list = locationImages.get(nameLabel);
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(imageInfo);
                        locationImages.put(nameLabel, list);
                    } else {
                        list.add(imageInfo);
                    }
                }

                if (!TextUtils.isEmpty(addressInfo.city)) {
                    String nameLabel = addressInfo.city;
                    // 去除市字
                    int index = nameLabel.lastIndexOf(GalleryActionUtils.getStringRes(R.string.city_level));
                    if (index > 0) {
                        nameLabel = addressInfo.city.substring(0, addressInfo.city.length() - 1);
                    }
                    // City, province and country labels share one key space, so a city whose label
                    // equals an existing label joins that list.
                    ArrayList<ImageInfo> list = locationImages.get(nameLabel);
                    if (list == null) {
                        list = new ArrayList<>();
                        list.add(imageInfo);
                        locationImages.put(nameLabel, list);
                        // cityImages gets the list only when the city branch creates it; if a
                        // country or province label already created the same key, this city is
                        // absent from cityImages.
                        cityImages.put(nameLabel, list);
                    } else {
                        list.add(imageInfo);
                    }
                }
            }
        }

        // Every group label becomes a keyword itself, so a place seen only in image addresses can
        // still be matched.
        Set<String> keys = locationImages.keySet();
        if (keys != null && keys.size() > 0) {
            locationKeywords.addAll(keys);
        }
        if (!CollectionUtils.isCollectionEmpty(locationKeywords)) {
            if (keywordMatcher != null) {
                keywordMatcher.addKeywords(locationKeywords);
            }
        }
    }

    //keywordMatcher中含有分类关键字和地点关键字
    private void initData() {
        // keywordMatcher must exist before the classify and location loaders run, since both add
        // keywords only to a non-null matcher; the person and holiday loaders do not use it.
        keywordMatcher = new KeywordMatchIndex();
        loadClassifyData();
        loadLocationData();
        loadPersonData();
        loadSceneData();
    }

    /**
     * Removes in place every image whose favorite flag is true; handleSearch applies this to each
     * non-empty result before posting it.
     */
    private void removeHiddenImages(ArrayList<ImageInfo> result) {
        Iterator<ImageInfo> iterator = result.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().favorite) {
                iterator.remove();
            }
        }
    }

    //负责分词匹配
    //在imageList中按各类关键字取得图片集合，返回它们的交集；
    private ArrayList<ImageInfo> searchImages(String query, int entrance, HashMap<String, ArrayList<String>> synonyms) {
        // Resolves one query to images. Person and place names are cut out of the text first, and
        // the rest goes through keywordMatcher. Each matched keyword and its synonyms select
        // category, place, relation and holiday groups; the images of one matched keyword are
        // unioned, the groups of different keywords are intersected, and a parsed date narrows the
        // outcome. Returns null for an empty image list, an empty query or no match of any kind.
        if (imageList.isEmpty() || TextUtils.isEmpty(query)) {
            return null;
        }

        // Synonyms are used only when the map has entries; handleSearch passes null on its first
        // two attempts.
        boolean wenzhiSynonym = synonyms != null && !CollectionUtils.isCollectionEmpty(synonyms.entrySet());
        //classify
        ArrayList<String> categorys = new ArrayList<>();
        //location
        ArrayList<String> loactions = new ArrayList<>(); //泛指 城市，省份， 国家
        //person
        ArrayList<String> persons = new ArrayList<>(); //人名
        //holiday
        ArrayList<String> scenes = new ArrayList<>();
        //relation
        ArrayList<String> relations = new ArrayList<>();


        //  自拍类词语统一替换
        for (String s : selfAliases) {
            // Replaced before the name scan, so every self alias becomes the type 1 relation
            // label.
            if (query.contains(s)) {
                query = query.replace(s, GalleryActionUtils.getStringRes(R.string.self));

            }
        }

        //匹配人名
        if (!CollectionUtils.isCollectionEmpty(personNames)) {
            // Only one person is taken. Because personNames is longest first, the longest
            // contained name wins, and it is removed from the query so its letters cannot match
            // other keywords.
            for (String s : personNames) {
                if (query.contains(s)) {
                    persons.add(s);
                    query = query.replace(s, "");
                    break;
                }

            }
        }

        //location search
        Set<String> locKeys = locationImages.keySet();
        if (!CollectionUtils.isCollectionEmpty(locKeys)) {
            // Only one place is taken here too, but HashMap key order decides which one, not
            // length; the chosen place is also cut from the query.
            for (String s : locKeys) {
                if (query.contains(s)) {
                    loactions.add(s);
                    query = query.replace(s, "");
                    break;
                }
            }
        }

        //  返回的something都是从搜索词query中匹配出来的本地关键字
        List<KeywordMatch> something = keywordMatcher != null ? keywordMatcher.match(query, KeywordMatchIndex.MatchMode.SEARCH) : null;
        // When no match equals the whole remaining query, that query is appended as a match
        // spanning 0 to its length, so an exact relation or holiday name can still be looked up
        // although only classify and place keywords were added to the matcher. With no matches at
        // all, nothing is appended.
        if (something != null && something.size() > 0) {
            boolean flag = false;
            for (KeywordMatch keywordMatch : something) {
                if (query.equals(keywordMatch.keyword)) {
                    flag = true;
                }
            }

            if (!flag) {
                //将原始的搜索词query也加进去
                something.add(new KeywordMatch(query, 0, query.length()));
            }
        }

        // This returns before any date parsing, so a query that is only a date gives null unless
        // the matcher finds at least one keyword in it.
        if (CollectionUtils.isCollectionEmpty(persons)
                && CollectionUtils.isCollectionEmpty(loactions)
                && CollectionUtils.isCollectionEmpty(something)) {
            return null;
        }

        //对应 各类图片搜索结果data；
        HashMap<String, HashSet<ImageInfo>> tempMaps = new HashMap<>();

        // Maps each hit, a category name or a place, relation or holiday word, to the matched
        // keyword that produced it; that keyword becomes the group key in tempMaps, so a keyword
        // and its synonyms fill one group.
        HashMap<String, String> matchKeywordMap = new HashMap<>();

        if (something != null) {
            for (KeywordMatch e : something) {
                //本地关键字
                String s = e.keyword;
                if (s == null) {
                    continue;
                }

                Set<String> keyWordSet = new HashSet<>();
                //添加匹配关键字
                keyWordSet.add(s);

                if (wenzhiSynonym){
                    ArrayList<String> synonimList = synonyms.get(s);
                    //加入同义词
                    if (!CollectionUtils.isCollectionEmpty(synonimList)) {
                        keyWordSet.addAll(synonimList);
                    }
                }

                // Example: a match cat with synonym kitty tests both words; if both resolve to
                // categories, their images are unioned under the key cat, while a second match
                // beach gets its own key and is intersected with it.
                for (String w : keyWordSet) {
                    String category1 = keywordToCategory.get(w);
                    if (!TextUtils.isEmpty(category1)) {
                        categorys.add(category1);
                        // A later keyword that resolves to the same category overwrites this
                        // entry, so the category's images are filed under the last such keyword.
                        matchKeywordMap.put(category1, s);
                    }

                    // Place words found here come after the one cut out earlier; that cut-out
                    // place and the person have no entry in matchKeywordMap and are keyed by their
                    // own text.
                    if (locationKeywords.contains(w)) {
                        loactions.add(w);
                        matchKeywordMap.put(w, s);
                    }

                    if (relationNames.contains(w)) {
                        relations.add(w);
                        matchKeywordMap.put(w, s);
                    }

                    if (sceneKeywords.contains(w)) {
                        scenes.add(w);
                        matchKeywordMap.put(w, s);
                    }
                }
            }
        }


        // Parsed from the query after person and place names were removed, so those names cannot
        // be read as date words.
        DateTimeFilter dateTimeFilter = tagFilter.parseDate(query);

        // If every list is empty and no date was found, the matched words map to nothing here, and
        // the -1 count below is reported.
        if (dateTimeFilter.filterEnabled || !categorys.isEmpty() || !loactions.isEmpty() || !persons.isEmpty()
                || !relations.isEmpty() || !scenes.isEmpty()) {
            // 添加分类查询的结果
            for (String s : categorys) {
                ArrayList<ImageInfo> temp = classifyImages.get(s);
                // Always present for categories, since each is added together with its
                // matchKeywordMap entry; the first category for a keyword creates the group and
                // later ones add to it.
                String key = matchKeywordMap.get(s);
                HashSet<ImageInfo> match = tempMaps.get(key);
                if (temp != null && temp.size() > 0) {
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>(temp));
                    } else {
                        match.addAll(temp);
                    }
                } else {
                    // 查不到添加一个空的进去以便进行同类比较
                    reportSearchStats(entrance, query, 0);
                    // A zero count is reported for each word without images, and storing an empty
                    // set empties the intersection below unless this key already holds images.
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>());
                    }
                }
            }

            // 添加关系查询的结果
            for (String s : relations) {
                // Relation groups follow the same create-or-union rule as categories.
                ArrayList<ImageInfo> temp = relationImages.get(s);
                String key = matchKeywordMap.get(s);
                HashSet<ImageInfo> match = tempMaps.get(key);
                if (temp != null && temp.size() > 0) {
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>(temp));
                    } else {
                        match.addAll(temp);
                    }
                } else {
                    // 查不到添加一个空的进去以便进行同类比较
                    reportSearchStats(entrance, query, 0);
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>());
                    }
                }
            }

            // 添加地点查询的结果
            for (String s : loactions) {
                ArrayList<ImageInfo> temp = locationImages.get(s);
                // For the place cut out of the query this is null, so its group is stored under
                // the place name itself.
                String key = matchKeywordMap.get(s);
                HashSet<ImageInfo> match = tempMaps.get(key);
                if (temp != null && temp.size() > 0) {
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>(temp));
                    } else {
                        match.addAll(temp);
                    }
                } else {
                    reportSearchStats(entrance, query, 0);
                    // 查不到添加一个空的进去以便进行同类比较
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>());
                    }
                }
            }

            // 添加人脸查询的结果
            for (String s : persons) {
                //获取所有的人像图片
                ArrayList<ImageInfo> temp = personImages.get(s);
                // Person names never have a matchKeywordMap entry, so this is null and the group
                // key is the name.
                String key = matchKeywordMap.get(s);
                HashSet<ImageInfo> match = tempMaps.get(key);

                if (CollectionUtils.isCollectionEmpty(temp)) {
                    // 查不到添加一个空的进去以便进行同类比较
                    reportSearchStats(entrance, query, 0);
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>());
                    }
                } else {
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>(temp));
                    } else {
                        match.addAll(temp);
                    }
                }
            }

            // 添加节日查询的结果
            for (String s : scenes) {
                // Holiday groups use the same rule, with an empty set stored for a name that has
                // no images.
                ArrayList<ImageInfo> temp = sceneImages.get(s);
                String key = matchKeywordMap.get(s);
                HashSet<ImageInfo> match = tempMaps.get(key);

                if (CollectionUtils.isCollectionEmpty(temp)) {
                    // 查不到添加一个空的进去以便进行同类比较
                    reportSearchStats(entrance, query, 0);
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>());
                    }
                } else {
                    if (match == null) {
                        tempMaps.put(TextUtils.isEmpty(key) ? s : key, new HashSet<ImageInfo>(temp));
                    } else {
                        match.addAll(temp);
                    }
                }
            }


            //求交集，任一组为空则结果为空
            HashSet<ImageInfo> finalResult = new HashSet<>();
            // Example: groups cat {a,b,c} and beach {b,c,d} give {b,c}; adding an empty group for
            // snow clears the result and stops the loop.
            Collection<HashSet<ImageInfo>> hashSets = tempMaps.values();
            for (HashSet<ImageInfo> imageSet : hashSets) {
                if (CollectionUtils.isCollectionEmpty(imageSet)) {
                    finalResult.clear();
                    break;
                }
                if (finalResult.isEmpty()) {
                    finalResult.addAll(imageSet);
                } else {
                    finalResult.retainAll(imageSet);
                }
            }

            // When the intersection is empty, the group keyed by the whole remaining query, if one
            // was stored, is returned on its own.
            if (finalResult.isEmpty() && tempMaps.get(query) != null) {
                finalResult.addAll(tempMaps.get(query));
            }

            // 时间查询
            if (dateTimeFilter.filterEnabled) {
                // 没有其他条件时在全部图片中按时间筛选
                if (finalResult.isEmpty() && categorys.isEmpty() && loactions.isEmpty() && persons.isEmpty() && scenes.isEmpty() && relations.isEmpty()) {
                    // Only when the query named nothing but a date does the filter start from all
                    // of imageList; otherwise it narrows the intersection, which may already be
                    // empty.
                    finalResult.addAll(imageList);
                }
                // The date path returns the filter's list directly and reports its size, or 0 when
                // it is null.
                ArrayList<ImageInfo> timeResult = dateTimeFilter.filter(finalResult);
                reportSearchStats(entrance, query, timeResult == null ? 0 : timeResult.size());
                return timeResult;
            }
            reportSearchStats(entrance, query, finalResult.size());
            return new ArrayList<>(finalResult);
        }

        // Reached when keywords matched but none led to a group and no date was found; -1 keeps
        // this apart from a search with zero results.
        reportSearchStats(entrance, query, -1);
        return null;
    }

    // 入口为0时不上报
    private static void reportSearchStats(int entrance, String query, int resultCount) {
        // Entrance 0 sends nothing; handleSearch uses entrance 100 for its correction record. The
        // value joins T, W and C fields with semicolons, for example T:3;W:cat;C:12; for entrance
        // 3, query cat and 12 results.
        if (entrance != 0){
            ReportFacade
                    .addParamValues(80154,
                            ReportKeys.buildVersionedKey(27, entrance, "T:"
                                    + entrance + ";"
                                    + "W:" + query + ";"
                                    + "C:" + resultCount + ";"));
        }
    }

    /**
     * Runs on workerThread for each message 1. It tries the raw keyword, then the corrected
     * keyword, then the raw keyword with synonyms of the corrected one, stops at the first search
     * that returns a non-empty list, and posts whatever it ends with, possibly null or empty, to
     * the listener.
     */
    private void handleSearch(Message msg) {
        long s = System.currentTimeMillis();
        String finalSearchKeyWord = (String) msg.obj;
        //搜索入口
        int entrance = msg.arg1;
        final int generation;
        // The generation bump and the flag reset happen under the lock the pool task also takes,
        // so the task sees either the old generation or the new one with the flag already cleared.
        synchronized (workerThread) {
            generation = ++searchGeneration;
            translationDone.set(false);
        }
        // Correction starts before the first search so both run in parallel; its result is needed
        // only when the raw keyword finds nothing.
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                // 搜索词纠错
                String correctionedStr = WenzhiTextHelper.correctText(finalSearchKeyWord);

                // Once release has quit the thread, the task stores nothing.
                if (workerThread != null && workerThread.isAlive()) {
                    synchronized (workerThread) {
                        // A task from an earlier search carries an older generation and is
                        // ignored, so it cannot end this search's wait.
                        if (generation == searchGeneration) {
                            translatedQuery = correctionedStr;
                            translationDone.set(true);
                            workerThread.notify();
                        }
                    }
                }
            }
        });

        // Null only after release; returning here posts no result.
        if (keywordMatcher == null) {
            return;
        }

        ArrayList<ImageInfo> result = searchImages(finalSearchKeyWord, entrance, null);

        String threShow = "search time = " + (System.currentTimeMillis() - s);
        long tthreShow1 = System.currentTimeMillis();
        // Results from the raw keyword are used as soon as they are non-empty; the correction
        // still finishes and stores its text, but it is not used.
        if (result != null && result.size() > 0) {
            //需要移除favorite为true的图片
            removeHiddenImages(result);
        } else {
            // 等待纠错结果
            synchronized (workerThread) {
                // The while loop re-checks the flag, so a spurious wakeup does not end the wait;
                // meanwhile the worker thread, and every message queued on it, is blocked until
                // the correction task sets the flag.
                while (!translationDone.get()) {
                    try {
                        workerThread.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // An empty correction falls back to the raw keyword, in which case the second search
            // repeats the first.
            if (TextUtils.isEmpty(translatedQuery)) {
                translatedQuery = finalSearchKeyWord;
            }

            // 使用纠错后的搜索词再次搜索
            if (!TextUtils.isEmpty(translatedQuery)) {
                // Reported under entrance 100 with count 0, so the raw-to-corrected pair is
                // recorded even when the caller's entrance is 0.
                reportSearchStats(100, "check " + finalSearchKeyWord + "->" + translatedQuery, 0);
                // Cleared before the synonym task is submitted, so the wait below blocks until
                // that task sets it, not the earlier correction task.
                translationDone.set(false);
                ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                    @Override
                    public void run() {
                        // Synonyms are fetched for the corrected keyword but applied to the raw
                        // keyword in the third search.
                        HashMap<String, ArrayList<String>> synonymTemp = WenzhiTextHelper.getSynonyms(translatedQuery);

                        if (workerThread != null && workerThread.isAlive()) {
                            //获取同义词
                            synonymMap = synonymTemp;
                            // The flag is set after synonymMap is stored, so the waiting thread
                            // reads the new map once it sees the flag.
                            translationDone.set(true);
                            synchronized (workerThread) {
                                workerThread.notify();
                            }
                        }
                    }
                });

                if (keywordMatcher != null) {
                    // Second attempt: the corrected text, without synonyms.
                    result = searchImages(translatedQuery, entrance, null);
                }
            }
            if (!CollectionUtils.isCollectionEmpty(result)) {
                removeHiddenImages(result);
            } else {
                // 等待同义词结果，再用同义词搜索
                synchronized (workerThread) {
                    while (!translationDone.get()) {
                        try {
                            workerThread.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Third attempt, made only when the synonym map has at least one value; otherwise
                // the empty result of the second attempt is posted.
                if (synonymMap != null && !CollectionUtils.isCollectionEmpty(synonymMap.values()) && keywordMatcher != null) {
                    result = searchImages(finalSearchKeyWord, entrance, synonymMap);
                    if (!CollectionUtils.isCollectionEmpty(result)) {
                        removeHiddenImages(result);
                    }
                }
            }

        }

        String threShow2 = "search check exist time = " + (System.currentTimeMillis() - tthreShow1);

        if (listener != null) {
            // Copied into a final local so the Runnable posted to the main looper can capture it.
            final ArrayList<ImageInfo> finalResult = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSearchResult(finalResult);
                    }
                }
            });
        }
    }

    /**
     * Stops all further work: unregisters from EventBus, nulls keywordMatcher so a search that has
     * not yet reached its check returns early, drops queued messages, quits the looper and clears
     * the listener so pending main-thread posts do nothing. Nothing in this code restarts the
     * instance afterwards.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        keywordMatcher = null;
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            // quit discards the messages not yet run; a message already running continues to its
            // end.
            workerThread.quit();
        }
        listener = null;
    }

    /**
     * Returns the live map, which is null until initData has run on the worker thread;
     * onInitFinished signals that it is filled.
     */
    public HashMap<String, ArrayList<ImageInfo>> getCityImages() {
        return cityImages;
    }

    /**
     * The live category map, also null before initialisation finishes.
     */
    public HashMap<String, ArrayList<ImageInfo>> getClassifyImages() {
        return classifyImages;
    }

    /**
     * The live, longest-first name list, also null before initialisation finishes.
     */
    public ArrayList<String> getPersonNames() {
        return personNames;
    }

    /**
     * Called on the main thread. Only event id 4 is handled, and its images are handed to the
     * worker as message 2, so imageList is not changed while a search is reading it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        if (event.getEventId() == 4) {
            ArrayList<ImageInfo> removeList = event.imageList;

            if (workerHandler != null) {
                Message msg = workerHandler.obtainMessage();
                msg.what = 2;
                msg.obj = removeList;
                workerHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The live holiday-name set, also null before initialisation finishes.
     */
    public Set<String> getSceneKeywords() {
        return sceneKeywords;
    }


}
