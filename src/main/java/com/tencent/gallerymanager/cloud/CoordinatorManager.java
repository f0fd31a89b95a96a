/*
 * Keeps an in-memory map from image key to AddressInfo, mirrored in the CoordsDao store, and uses
 * it to group images by place and to title gallery section headers. Loads, additions, removals and
 * refreshes are posted as Messages to one background HandlerThread. The state field holds the kind
 * of message being handled, and while it is not NONE new messages wait in pendingMessages. Each of
 * the four handlers ends by calling processNextPending, which resets state and releases one queued
 * message. Handlers announce changes by posting SimpleEvents with codes 1 to 4 on the default
 * EventBus, and readers work from snapshots taken by getInfoMapCopy.
 */
package com.tencent.gallerymanager.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AddressInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.database.CoordsDao;
import com.tencent.gallerymanager.event2.SimpleEvent;
import common.foundation.platform.app.base.context.AppContextHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class CoordinatorManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * release sets it back to null.
     */
    private static volatile CoordinatorManager instance;
    private Context context;
    /**
     * Home-country name from the my_country string resource; getLocationName and isInMyCountry
     * compare addresses against it to choose domestic or foreign naming.
     */
    private String myCountry;
    /**
     * Keyed by AddressInfo.uniqueId, which readers match against the image key from getKey; every
     * change and the snapshot copy lock on this map itself.
     */
    private HashMap<String, AddressInfo> infoMap;
    /**
     * Messages that arrived while state was not NONE; processNextPending releases them one at a
     * time.
     */
    private LinkedBlockingQueue<Message> pendingMessages;
    /**
     * NONE when idle, otherwise the what-code of the message being handled, or REPLICA during a
     * snapshot copy; other threads read it through isBusy and dispatchMessage.
     */
    private volatile int state;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Scratch value for buildAddress: set when a level-0 country is read, reset to empty on
     * return, and read by isInMyCountry.
     */
    private String currentCountry;

    public CoordinatorManager() {
        state = NONE;
        context = AppContextHolder.appContext;
        infoMap = new HashMap<>();
        pendingMessages = new LinkedBlockingQueue<>();
        handlerThread = ThreadPoolManager.getInstance().newHandlerThreadWithPriority("coord_mgr_thread", 19);
        handlerThread.start();
        // Runs on the single handler thread, so the four handlers never overlap; returning false
        // lets Handler.handleMessage run as well, per the Android Callback contract.
        handler = new Handler(handlerThread.getLooper(), message -> {
            switch (message.what) {
                case LOAD_FROM_DB:
                    handleLoadMessage(message);
                    break;
                case ADD_ADDRESS:
                    handleAddMessage(message);
                    break;
                case REMOVE_ADDRESS:
                    handleRemoveMessage(message);
                    break;

                case REFRESH_DATA:
                    handleRefreshMessage(message);
                    break;
                default:
                    break;
            }
            return false;
        });
        this.myCountry = context.getString(R.string.my_country);
    }

    /**
     * Adds only addresses whose uniqueId is not yet in the map, persists just those and rewrites
     * the location on the matching images. It then releases the next queued message before posting
     * event 2. If a batch holds the same uniqueId twice, the first entry is kept, because its put
     * makes containsKey true for the second.
     */
    private void handleAddMessage(Message msg) {

        // A malformed message still calls processNextPending, so the queue does not stall behind
        // it.
        if (msg == null || msg.what != ADD_ADDRESS || msg.obj == null || !(msg.obj instanceof ArrayList)) {
            processNextPending();
            return;
        }

        state = msg.what;
        ArrayList<AddressInfo> addresses = (ArrayList<AddressInfo>) msg.obj;
        ArrayList<AddressInfo> dbInserts = new ArrayList<>(addresses.size());
        synchronized (infoMap) {
            for (AddressInfo address : addresses) {
                if (!infoMap.containsKey(address.uniqueId)) {
                    infoMap.put(address.uniqueId, address);
                    dbInserts.add(address);
                }
            }
        }
        // The store insert and the image update run outside the map lock and use only the new
        // entries, so existing rows are not written again.
        CoordsDao.getInstance(context).insertAddresses(dbInserts);
        updateImageCities(dbInserts);
        processNextPending();
        SimpleEvent event = new SimpleEvent(2);
        EventBus.getDefault().post(event);
    }

    /**
     * Replaces the whole map with the rows from CoordsDao; when the store is empty or the DAO is
     * null, the map is left unchanged and no event is posted.
     */
    private void handleLoadMessage(Message msg) {
        if (msg == null || msg.what != LOAD_FROM_DB) {
            processNextPending();
            return;
        }

        state = msg.what;

        HashMap<String, AddressInfo> appendMap = new HashMap<>();
        ArrayList<AddressInfo> appendList = null;
        CoordsDao dao = CoordsDao.getInstance(context);
        if (dao != null) {
            appendList = dao.queryAll();
        }

        if (appendList != null && appendList.size() > 0) {
            for (AddressInfo addressInfo : appendList) {
                appendMap.put(addressInfo.uniqueId, addressInfo);
            }
            // The rows are gathered in a separate map first, so the lock covers only the
            // clear-and-copy swap and readers never see a half-filled map.
            synchronized (infoMap) {
                infoMap.clear();
                infoMap.putAll(appendMap);
            }
            appendList.clear();
            //通知去刷一下数据
            SimpleEvent event = new SimpleEvent(1);
            EventBus.getDefault().post(event);
        }
        processNextPending();
    }

    /**
     * Removes entries keyed by each image's getKey from both the map and the store; keys not in
     * the map are skipped without touching the store. Event 4 is posted whenever the list is
     * non-empty, even if nothing matched.
     */
    private void handleRemoveMessage(Message msg) {
        if (msg == null || msg.what != REMOVE_ADDRESS || msg.obj == null || !(msg.obj instanceof ArrayList)) {
            processNextPending();
            return;
        }
        state = msg.what;
        ArrayList<AbsImageInfo> list = (ArrayList<AbsImageInfo>) msg.obj;
        if (list.size() > 0) {
            synchronized (infoMap) {
                for (AbsImageInfo imageInfo : list) {
                    String uniqueId = imageInfo.getKey();
                    if (infoMap.containsKey(uniqueId)) {
                        infoMap.remove(uniqueId);
                        CoordsDao.getInstance(context).deleteByUniqueId(uniqueId);
                    }
                }
            }
            SimpleEvent event = new SimpleEvent(4);
            EventBus.getDefault().post(event);
        }
        processNextPending();
    }

    /**
     * Builds a header title from the distinct, trimmed, non-empty names at five levels (country,
     * province, city, district, street) across the items. Returns empty when the map is empty or
     * any item lacks a key; items without an address are ignored. A single home country selects
     * levels 2 to 4, anything else selects levels 0 to 2. Example: home items in one city and
     * district with two streets give "City - District S1 S2"; two foreign provinces give "Country
     * - P1 / P2".
     */
    private String buildAddress(List<GalleryItem> itemList, HashMap<String, AddressInfo> infoMap) {
        ArrayList<String> countries = new ArrayList<>();
        ArrayList<String> provinces = new ArrayList<>();
        ArrayList<String> cities = new ArrayList<>();
        ArrayList<String> districts = new ArrayList<>();
        ArrayList<String> streets = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (infoMap.size() < 1)
            return "";
        for (GalleryItem item : itemList) {
            if (item == null || item.imageInfo == null || TextUtils.isEmpty(item.imageInfo.getKey()))
                return "";

            String key = item.imageInfo.getKey();
            if (infoMap.containsKey(key)) {
                String country = infoMap.get(key).country.trim();
                if (!TextUtils.isEmpty(country) && !countries.contains(country)) {
                    countries.add(country);
                }
                String province = infoMap.get(key).province.trim();
                if (!TextUtils.isEmpty(province) && !provinces.contains(province)) {
                    provinces.add(province);
                }
                String city = infoMap.get(key).city.trim();
                if (!TextUtils.isEmpty(city) && !cities.contains(city)) {
                    cities.add(city);
                }
                String district = infoMap.get(key).district.trim();
                if (!TextUtils.isEmpty(district) && !districts.contains(district)) {
                    districts.add(district);
                }
                String street = infoMap.get(key).street.trim();
                if (!TextUtils.isEmpty(street) && !streets.contains(street)) {
                    streets.add(street);
                }
            }
        }
        // NONE is 0, so the levels run from 0 to 4; currentCountry starts empty, so level 0 is
        // always judged by the foreign rule.
        for (int i = NONE; i < 5; i++) {
            ArrayList<String> temp = null;
            switch (i) {
                case 0:
                    temp = countries;
                    break;
                case 1:
                    temp = provinces;
                    break;
                case 2:
                    temp = cities;
                    break;
                case 3:
                    temp = districts;
                    break;
                case 4:
                    temp = streets;
                    break;
            }
            if (temp == null)
                continue;

            // The first level that has more than one name and lies in the allowed range is joined
            // in full, and the break ends the walk. A level with several names outside the range
            // adds nothing, and the walk goes on. Example: two different countries give "A, B" and
            // nothing more.
            if (isMultiple(temp) && (isInMyCountry() ? i > 1 : i < 3)) {
                for (int k = 0; k < temp.size(); k++) {
                    if (k < temp.size()) {
                        String placeName = temp.get(k);
                        if (TextUtils.isEmpty(placeName))
                            continue;

                        if (i == 0) {//国别
                            currentCountry = placeName;
                            if (k != NONE)
                                builder.append(", ");
                        }

                        if (i == 1 && !isInMyCountry()) { //省份
                            if (k == NONE && builder.length() > 0)
                                builder.append(" - ");
                            if (k != NONE)
                                builder.append(" / ");
                        }

                        if (i == 2) { //城市
                            if (isInMyCountry()) {
                                if (k != NONE)
                                    builder.append(", ");
                            } else {
                                if (k == NONE && builder.length() > 0)
                                    builder.append(" ");
                                if (k != NONE)
                                    builder.append(" ");
                            }
                        }

                        if (i == 3) { //区域
                            if (k == NONE && builder.length() > 0)
                                builder.append(" - ");
                            if (k != NONE)
                                builder.append(" / ");
                        }

                        if (i == 4) { //街道
                            if (k == NONE && builder.length() > 0)
                                builder.append(" ");
                            if (k != NONE)
                                builder.append(" ");
                        }
                        builder.append(placeName);
                    }
                }
                break;
            }

            // A level with a single name is added only when it lies in the range for its style,
            // with " - " before a district or province and a space before a street or city when
            // text already precedes it. Setting currentCountry here switches the later levels to
            // the home style.
            if (temp.size() == 1) {
                String placeName = temp.get(0);
                if (i == 0)
                    currentCountry = placeName;

                if (isInMyCountry() && i > 1) {
                    if (builder.length() > 0) {
                        if (i == 3)
                            builder.append(" - ");
                        if (i == 4)
                            builder.append(" ");
                    }
                    builder.append(placeName);
                } else if (!isInMyCountry() && i < 3) {
                    if (builder.length() > 0) {
                        if (i == 1)
                            builder.append(" - ");
                        if (i == 2)
                            builder.append(" ");
                    }
                    builder.append(placeName);
                }
            }
        }

        countries.clear();
        provinces.clear();
        cities.clear();
        districts.clear();
        streets.clear();
        // Reset so the next call starts with the foreign rule until it reaches its own country
        // level.
        currentCountry = "";
        return TextUtils.isEmpty(builder.toString()) ? "" : builder.toString();
    }

    /**
     * Double-checked locking on the class; after release, the next call builds a fresh manager
     * with its own thread.
     */
    public static CoordinatorManager getInstance() {
        if (instance == null) {
            synchronized (CoordinatorManager.class) {
                if (instance == null)
                    instance = new CoordinatorManager();
            }
        }
        return instance;
    }

    private boolean isMultiple(ArrayList<String> list) {
        return list != null && list.size() > 1;
    }

    /**
     * True only when both names are non-empty and equal.
     */
    private boolean isInMyCountry() {
        return !TextUtils.isEmpty(currentCountry) && !TextUtils.isEmpty(myCountry) && !TextUtils.isEmpty(currentCountry) && currentCountry.equals(myCountry);
    }

    /**
     * Does no data work and only posts event 3 so pages reload; it runs 2 s after dispatch because
     * dispatchMessage delays this code.
     */
    private void handleRefreshMessage(Message msg) {
        if (msg == null || msg.what != REFRESH_DATA) {
            processNextPending();
            return;
        }
        state = msg.what;
        //通知页面取数据
        SimpleEvent event = new SimpleEvent(3);
        EventBus.getDefault().post(event);
        processNextPending();
    }

    /**
     * For each newly added address that has an image (looked up with uniqueId as the path), stores
     * getLocationName in the image's district field and passes the changed images to
     * updateImageTags with the field set {"city"}. Addresses with no image or no name are left
     * out.
     */
    private void updateImageCities(List<AddressInfo> addressInfoList) {
        Set<String> updateFields = new HashSet<>(1);
        updateFields.add("city");
        ArrayList<ImageInfo> changeList = new ArrayList<>();
        for (AddressInfo addressInfo : addressInfoList) {
            ImageInfo imageInfo = ImageManager.getInstance().getImageByPath(addressInfo.uniqueId);
            if (imageInfo != null) {
                String name = getLocationName(addressInfo);
                if (!TextUtils.isEmpty(name)) {
                    imageInfo.district = name;
                    changeList.add(imageInfo);
                }
            }
        }
        ImageManager.getInstance().updateImageTags(changeList, updateFields);
    }

    /**
     * Marks the manager idle before dispatching, so the polled message goes straight to the
     * handler instead of back into the queue; at most one message is released per call.
     */
    private void processNextPending() {
        state = NONE;
        if (pendingMessages != null && pendingMessages.size() > 0) {
            Message msg = pendingMessages.poll();
            if (msg != null)
                dispatchMessage(msg);
        }
    }


    /**
     * Groups the local images of the "xx_media_type_timeline" type by the getLocationName of their
     * address, using a snapshot of the map. Images with no address or no name are left out.
     * Returns null when there are no local images and an empty map when no addresses are known.
     */
    public HashMap<String, ArrayList<AbsImageInfo>> getClassifiedImages() {
        long clusterTimeStart = System.currentTimeMillis();
        ArrayList<ImageInfo> localImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
        if (localImages == null || localImages.size() == 0) {
            return null;
        }
        long getImgListTimeEclapse = System.currentTimeMillis() - clusterTimeStart;
        String getImgListTimeConsumedString = "getClassifiedCoordImgList 1111 time eclapse = " + getImgListTimeEclapse;
        long getImgListTimeStart2222 = System.currentTimeMillis();

        ArrayList<ImageInfo> list = new ArrayList<>(localImages.size());
        for (ImageInfo imageInfo : localImages) {
            list.add(imageInfo);
        }
        long getImgListTimeEclapse2222 = System.currentTimeMillis() - getImgListTimeStart2222;
        String getImgListTimeConsumedString2222 = "getClassifiedCoordImgList 222 time eclapse = " + getImgListTimeEclapse2222;


        long getImgListTimeStart3333 = System.currentTimeMillis();

        HashMap<String, AddressInfo> copy = getInfoMapCopy();
        long getImgListTimeEclapse3333 = System.currentTimeMillis() - getImgListTimeStart3333;
        String getImgListTimeConsumedString3333 = "getClassifiedCoordImgList 333 time eclapse = " + getImgListTimeEclapse3333;


        long getImgListTimeStart4444 = System.currentTimeMillis();
        HashMap<String, ArrayList<AbsImageInfo>> retList = new HashMap<>();
        if (list.size() > 0) {
            if (copy != null && copy.size() > 0) {
                for (AbsImageInfo imageInfo : list) {
                    AddressInfo addressInfo = copy.get(imageInfo.getKey());
                    if (addressInfo != null) {
                        String coordName = getLocationName(addressInfo);
                        if (!TextUtils.isEmpty(coordName)) {
                            ArrayList<AbsImageInfo> img = retList.get(coordName);
                            if (img != null)
                                img.add(imageInfo);
                            else {
                                img = new ArrayList<>();
                                img.add(imageInfo);
                                retList.put(coordName, img);
                            }
                            // The group is sorted again after each insertion, ascending by taken
                            // date, so each list ends oldest first.
                            Collections.sort(img, new Comparator<AbsImageInfo>() {
                                @Override
                                public int compare(AbsImageInfo imageInfo, AbsImageInfo imageInfo2) {
                                    long delta = ImageInfoUtils.getTakenDate(imageInfo) - ImageInfoUtils.getTakenDate(imageInfo2);
                                    if (delta > 0) return 1;
                                    else if (delta < 0) return -1;
                                    return 0;
                                }
                            });
                        }
                    }
                }
                list.clear();
                copy.clear();
            }
        }
        long getImgListTimeEclapse4444 = System.currentTimeMillis() - getImgListTimeStart4444;
        String getImgListTimeConsumedString4444 = "getClassifiedCoordImgList 444 time eclapse = " + getImgListTimeEclapse4444;

        return retList;
    }

    /**
     * Sets state to REPLICA while copying, so dispatchMessage, which holds the same monitor,
     * queues new messages instead of starting them. A state that is already busy is left as it is.
     * If state is still REPLICA afterward, processNextPending sets it to NONE and releases one
     * queued message. The returned map is new, but its values are the same AddressInfo objects.
     */
    public HashMap<String, AddressInfo> getInfoMapCopy() {
        synchronized (this) {
            if (state == NONE)
                state = REPLICA;
        }
        HashMap<String, AddressInfo> ret = new HashMap<>();
        try {
            synchronized (infoMap) {
                ret.putAll(infoMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (this) {
            if (state == REPLICA)
                processNextPending();
        }
        return ret;
    }

    /**
     * Plain lookup with the path used as the uniqueId key; returns null when nothing is stored for
     * it.
     */
    public AddressInfo getInfoByPath(String path) {
        if (infoMap != null) {
            return infoMap.get(path);
        }
        return null;
    }

    /**
     * Home addresses are named by the city alone, foreign ones by the first non-empty of country,
     * province and city. Returns null when the chosen name is empty, and a null country counts as
     * foreign.
     */
    public String getLocationName(AddressInfo addressInfo) {
        String name;
        String country = addressInfo.country;
        if (myCountry.equals(country)) {//国内
            name = addressInfo.city;
            return TextUtils.isEmpty(name) ? null : name;
        } else {//国外
            String province = addressInfo.province;
            String city = addressInfo.city;
            name = !TextUtils.isEmpty(country) ? country : !TextUtils.isEmpty(province) ? province : !TextUtils.isEmpty(city) ? city : null;
            return name;
        }
    }

    /**
     * Busy during any handler run or snapshot copy; assignLocations and requestUpdate hold back
     * work while this is true.
     */
    public boolean isBusy() {
        return state != NONE;
    }

    /**
     * The next getInstance builds a new manager, while this one has its thread quit and its queue
     * and map emptied.
     */
    public void release() {
        state = NONE;
        if (instance != null)
            instance = null;
        CoordsDao.clearInstance();
        if (pendingMessages != null)
            pendingMessages.clear();
        if (infoMap != null)
            infoMap.clear();
        if (handlerThread != null)
            handlerThread.quit();
    }


    /**
     * Walks the list once and collects items of itemType 1 under the current header; when the next
     * header or the end arrives, the previous header's title is built from them. Items before the
     * first header are dropped. Nothing is done while the manager is busy.
     */
    public void assignLocations(List<? extends GalleryItem> itemList) {
        if (isBusy() || itemList == null || itemList.size() <= 0)
            return;

        List<GalleryItem> items = new ArrayList<>();
        GalleryItem header = null;
        GalleryItem item;
        int size = itemList.size();
        // One snapshot is taken for the whole pass, so every header is titled from the same data.
        HashMap<String, AddressInfo> infoMap = CoordinatorManager.getInstance().getInfoMapCopy();
        // The extra pass at i == size flushes the group under the last header.
        for (int i = 0; i < size + 1; i++) {
            if (i == size && header != null) {
                header.title = buildAddress(items, infoMap);
                items.clear();
            } else if (i < size) {
                item = itemList.get(i);
                if (item != null && item.isHeader()) {
                    if (header != null)
                        header.title = buildAddress(items, infoMap);

                    items.clear();
                    header = item;
                } else if (item != null && item.itemType == 1) {
                    items.add(item);
                }
            }
        }
    }


    /**
     * NONE means idle and REPLICA marks a snapshot copy; the other codes are the message kinds the
     * handler runs.
     */
    private static final int NONE = 0x00;

    private static final int LOAD_FROM_DB = NONE + 1;
    private static final int ADD_ADDRESS = NONE + 2;
    private static final int REMOVE_ADDRESS = NONE + 3;
    private static final int REPLICA = NONE + 4;
    private static final int REFRESH_DATA = NONE + 5;


    /**
     * Sends straight to the handler only when idle; otherwise queues the message unless that same
     * Message object is already queued. The queue is unbounded, so put does not block.
     * Synchronized on this, the lock the blocks in getInfoMapCopy use.
     */
    synchronized public void dispatchMessage(Message msg) {
        if (handler != null && state == NONE) {
            if (msg.what == REFRESH_DATA)
                handler.sendMessageDelayed(msg, 2 * 1000);
            else handler.sendMessage(msg);
        } else {
            try {
                if (!pendingMessages.contains(msg))
                    pendingMessages.put(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Loads from the store only when idle, but always asks for a refresh. If the handler has not
     * yet started the load, state is still NONE and the refresh goes straight to the handler with
     * its 2 s delay; otherwise it waits in the queue.
     */
    public void requestUpdate() {
        if (!getInstance().isBusy()) {
            Message msg = new Message();
            msg.what = LOAD_FROM_DB;
            getInstance().dispatchMessage(msg);
        }
        //啥都不干，纯通知刷新就得了
        Message msg = new Message();
        msg.what = REFRESH_DATA;
        getInstance().dispatchMessage(msg);
    }
}
