/*
 * Turns a map of event-tuple lists, carried in an ItemTag, into one flat, newest-first list of
 * rows for a RecyclerView. runTask hands "option_init" tags to buildSectionedItems, which filters,
 * sorts, groups and merges the tuples and stores the rows in tag.extra. onTaskFinished then copies
 * such a list into items and redraws. Each row's mainType picks its view type: 1 for a month
 * section, 2 for a device operation, and 3 or 4 for an own-account row. cloudOpHandled is state
 * shared across builds, so at most one login row per adapter instance is ever turned into an
 * account row.
 */
package com.tencent.gallerymanager.ui.adapter;

import BELNONOR.EventTuple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.CloudOperationLog;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.holder.AccountInfoViewHolder;
import com.tencent.gallerymanager.ui.holder.DateHolder;
import com.tencent.gallerymanager.ui.holder.DeviceOperationViewHolder;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class CloudOperationAdapter extends BaseTaskAdapter<CloudOperationLog> {
    private Context context;
    /**
     * Rows currently shown; they are replaced as a whole in onTaskFinished and read by the count,
     * view-type and bind methods.
     */
    private ArrayList<CloudOperationLog> items;
    private ViewClickCallback clickListener2;
    private TimelineDateUtil timeUtil;
    /**
     * Set by the first successful markCloudOperation call and never reset in this class, so later
     * rebuilds by the same adapter mark no further row.
     */
    private boolean cloudOpHandled = false;

    public CloudOperationAdapter(Context ctx) {
        context = ctx;
        timeUtil = new TimelineDateUtil();
        items = new ArrayList<CloudOperationLog>();
    }

    /**
     * Builds a view-type-2 row for one tuple. Tuple timestamps are scaled by 1000 (seconds to
     * milliseconds) before formatting. File events add the tuple count to the matching counter, on
     * top of whatever fromEventTuple set, and rebuild the summary. Login events get a login tip
     * text instead. Other types keep only the date fields.
     */
    private CloudOperationLog buildEventItem(EventTuple tuple) {
        CloudOperationLog operationLog = CloudOperationLog.fromEventTuple(tuple);
        // view type 2: device operation item
        operationLog.mainType = 2;
        operationLog.detail = timeUtil.formatMonthDot(tuple.timestamp * 1000L);
        operationLog.tips = timeUtil.formatTime(tuple.timestamp * 1000L);
        switch (operationLog.eventType) {
            case 100001:
                operationLog.uploadCount += tuple.eventCount;
                operationLog.content = CloudOperationLog.buildOperationSummary(context, operationLog);
                break;
            case 100002:
                operationLog.downloadCount += tuple.eventCount;
                operationLog.content = CloudOperationLog.buildOperationSummary(context, operationLog);
                break;
            case 100003:
                operationLog.deleteCount += tuple.eventCount;
                operationLog.content = CloudOperationLog.buildOperationSummary(context, operationLog);
                break;
            case 200002:
            case 200003:
            case 200001:
                operationLog.content = CloudOperationLog.getLoginTipText(context, tuple.eventType);
                operationLog.mainType = 2;
                break;
        }
        return operationLog;
    }

    /**
     * Returns the last row in list of the same family as the tuple (file 1000xx or login 2000xx),
     * with the same imei and on the same day. Row timestamps are compared as milliseconds, tuple
     * timestamps after scaling seconds by 1000. Returns null for a null tuple, another event type,
     * or no match.
     */
    private CloudOperationLog findMatchingItem(ArrayList<CloudOperationLog> list, EventTuple tuple) {
        CloudOperationLog match = null;
        if (tuple != null) {
            int size = list.size();
            switch (tuple.eventType) {
                case 200001:
                case 200002:
                case 200003:
                    // Rows are appended newest first, so scanning from the end finds the most
                    // recently added candidate.
                    for (int i = size - 1; i > -1; i--) {
                        CloudOperationLog item = list.get(i);
                        if (item.eventType == 200003 || item.eventType == 200001 || item.eventType == 200002) {
                            if (item.imei != null && item.imei.equals(tuple.imei) && TimelineDateUtil.isSameDay(item.timestamp, tuple.timestamp * 1000L)) {
                                match = item;
                                break;
                            }
                        }
                    }
                    break;
                case 100001:
                case 100002:
                case 100003:
                    for (int i = size - 1; i > -1; i--) {
                        CloudOperationLog item = list.get(i);
                        if (item.eventType == 100001 || item.eventType == 100002 || item.eventType == 100003) {
                            if (item.imei != null && item.imei.equals(tuple.imei) && TimelineDateUtil.isSameDay(item.timestamp, tuple.timestamp * 1000L)) {
                                match = item;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return match;
    }

    /**
     * Acts only when tag.tag is a Map and a QQ or WeChat account is logged in. Otherwise tag is
     * returned without tag.extra being set here, so onTaskFinished leaves items unchanged.
     */
    private synchronized ItemTag buildSectionedItems(ItemTag tag) {
        if ((null != tag) && (tag.tag instanceof Map)) {
            boolean isQQLogin = AccountInfoManager.getInstance().isQqLoggedIn();
            boolean isWabXinLogin = AccountInfoManager.getInstance().isWxLoggedIn();
            if (isQQLogin || isWabXinLogin) {
                Map<String, ArrayList<EventTuple>> tuples = (Map) tag.tag;
                ArrayList<CloudOperationLog> logItems = new ArrayList<>(tuples.size());
                // Collects the wanted tuples from every map entry into one list, so the map keys
                // play no part in grouping or order.
                ArrayList<EventTuple> finalList = new ArrayList<>(tuples.size());
                String lastSection = "";
                String lastLabel = "";
                for (Map.Entry<String, ArrayList<EventTuple>> entry : tuples.entrySet()) {
                    ArrayList<EventTuple> tupleList = entry.getValue();
                    if (null != tupleList) {
                        // keep only file events (1000xx) and login events (2000xx)
                        for (EventTuple t : tupleList) {
                            if (t.eventType == 100001 ||
                                    t.eventType == 100002 ||
                                    t.eventType == 100003 ||
                                    t.eventType == 200001 ||
                                    t.eventType == 200002 ||
                                    t.eventType == 200003) {
                                finalList.add(t);
                            }
                        }

                    }
                    // Sorting after each entry still leaves the whole list newest first once the
                    // loop ends.
                    Collections.sort(finalList, new TimestampDescComparator());
                }
                // Walks the tuples newest first. A new month label emits a section row. A new
                // relative-day label emits a fresh event row. A tuple sharing the previous label
                // is either folded into an existing row or appended as its own row.
                for (int i = 0; i < finalList.size(); ++i) {
                    EventTuple t = finalList.get(i);
                    String section = timeUtil.formatMonthLabel(context, t.timestamp * 1000L);
                    if (!section.equals(lastSection)) {
                        CloudOperationLog logItem = new CloudOperationLog();
                        // view type 1: month section
                        logItem.mainType = 1;
                        logItem.subType = section;
                        // The year is added only for months outside the current year.
                        if (!timeUtil.isThisYear(t.timestamp * 1000L)) {
                            logItem.summary = timeUtil.formatYear(context, t.timestamp * 1000L);
                        }
                        // level 1 flags the first row of the list; level 3 (set below and after
                        // the loop) flags the last.
                        if (i == 0) {
                            logItem.level = 1;
                        }
                        logItems.add(logItem);
                        lastSection = section;
                    }

                    String label = timeUtil.formatRelativeLabel(context, t.timestamp * 1000L);
                    String logInfo = "tuple insert prep eventType:" + t.eventType + " , tuple" + t.timestamp
                            + " ," + label;
                    // A new label always starts a new row, and continue skips the merging below.
                    if (!label.equals(lastLabel)) {
                        CloudOperationLog logItem = buildEventItem(t);
                        if (i == finalList.size() - 1) {
                            logItem.level = 3;
                        }
                        logItems.add(logItem);
                        lastLabel = label;
                        continue;
                    } else if (logItems.size() > 1) {
                        CloudOperationLog match = findMatchingItem(logItems, t);
                        if (null != match && null != match.imei && match.imei.equals(t.imei)) {
                            switch (t.eventType) {
                                case 100001:
                                case 100003:
                                case 100002:
                                    if (match.eventType == 100001 ||
                                            match.eventType == 100003 ||
                                            match.eventType == 100002) {
                                        // Example: a matched row with uploadCount 3 and a 100001
                                        // tuple with eventCount 2 ends with uploadCount 5 and a
                                        // rebuilt summary.
                                        if (t.eventType == 100001) {
                                            match.uploadCount += t.eventCount;
                                        } else if (t.eventType == 100002) {
                                            match.downloadCount += t.eventCount;
                                        } else if (t.eventType == 100003) {
                                            match.deleteCount += t.eventCount;
                                        }
                                        match.content = CloudOperationLog.buildOperationSummary(context, match);
                                    } else {
                                        logItems.add(buildEventItem(t));
                                        lastLabel = label;
                                    }
                                    break;
                                case 200003:
                                case 200002:
                                case 200001:
                                    if (match.eventType == 200003 ||
                                            match.eventType == 200002 ||
                                            match.eventType == 200001) {
                                        // Login tuples within 5 seconds of the matched row are
                                        // folded into it instead of shown. For example, rows 4000
                                        // ms apart merge, while rows 5000 ms apart produce a new
                                        // row.
                                        long diffTime = Math.abs((t.timestamp * 1000L) - match.timestamp);
                                        // login events within 5 seconds are merged into one item
                                        if (diffTime < 5 * 1000) {
                                            // Type precedence while merging: 200003 yields to
                                            // either other type, 200001 yields only to 200002, and
                                            // 200002 is never replaced. The merged row therefore
                                            // shows the highest-ranked type it absorbed.
                                            if (match.eventType == 200003) {
                                                if (t.eventType == 200001) {
                                                    match.eventType = 200001;
                                                } else if (t.eventType == 200002) {
                                                    match.eventType = 200002;
                                                }
                                                match.content = CloudOperationLog.getLoginTipText(context, match.eventType);
                                            } else if (match.eventType == 200001) {
                                                if (t.eventType == 200002) {
                                                    match.eventType = t.eventType;
                                                }
                                                match.content = CloudOperationLog.getLoginTipText(context, match.eventType);

                                            }
                                            logInfo += "Skip login event: type:" + t.eventType;

                                        } else {
                                            logItems.add(buildEventItem(t));
                                            lastLabel = label;
                                        }
                                    } else {
                                        logItems.add(buildEventItem(t));
                                        lastLabel = label;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            logItems.add(buildEventItem(t));
                            lastLabel = label;
                        }
                    }
                }
                // The final row always ends with level 3, including when the last tuple was merged
                // rather than creating a row.
                if (logItems.size() > 0) {
                    logItems.get(logItems.size() - 1).level = 3;
                }
                // Converts at most one login row, the first 200001/200002 row in list order and so
                // the newest, into an account row. This happens only if no earlier build already
                // did so.
                if (logItems.size() > 0) {
                    for (CloudOperationLog item : logItems) {
                        if (markCloudOperation(item)) {
                            break;
                        }
                    }
                }
                // onTaskFinished takes this list from tag.extra.
                tag.extra = logItems;
            }
        }
        return tag;
    }

    /**
     * Returns true only for a 200001/200002 row while cloudOpHandled is still false. It then sets
     * the flag; a QQ login wins over WeChat and gives view type 3, a WeChat login gives type 4,
     * and both get the same tag string. If neither login holds, the flag is still set and the row
     * keeps type 2.
     */
    private boolean markCloudOperation(CloudOperationLog log) {
        boolean qqChecked = log.eventType == 200002 || log.eventType == 200001;
        if (!qqChecked) {
            return false;
        }
        if (cloudOpHandled) {
            return false;
        }
        boolean isQQ = AccountInfoManager.getInstance().isQqLoggedIn();
        boolean isWX = AccountInfoManager.getInstance().isWxLoggedIn();
        cloudOpHandled = true;//标记我的登陆状态
        if (isQQ) {
            log.mainType = 3;
            log.tag = context.getResources().getString(R.string.str_cloud_operation_no_my_oper);
        } else if (isWX) {
            log.mainType = 4;
            log.tag = context.getResources().getString(R.string.str_cloud_operation_no_my_oper);
        }
        return true;
    }

    @Override
    public void setClickListener(ViewClickCallback vc) {
        clickListener2 = vc;
    }

    @Override
    public void enqueue(ItemTag tag) {
        super.enqueue(tag);
    }

    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public CloudOperationLog getItem(int position) {
        CloudOperationLog log = null;
        if (position >= 0 && null != items && position < items.size()) {
            log = items.get(position);
        }
        return log;
    }

    /**
     * Returns a new list holding the same row objects: changing the returned list leaves items
     * alone, but the rows themselves are shared.
     */
    public ArrayList<CloudOperationLog> getItems() {
        ArrayList<CloudOperationLog> list = new ArrayList<>(items.size());
        list.addAll(items);
        return list;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to the section type 1 when GalleryActionUtils.isValidIndex rejects the
        // position.
        int viewtype = 1;
        if (GalleryActionUtils.isValidIndex(position, items)) {
            viewtype = items.get(position).mainType;
        }
        return viewtype;
    }

    /**
     * Casts the holder by its view type, so these branches must match the holder classes that
     * onCreateViewHolder creates per type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (GalleryActionUtils.isValidIndex(position, items)) {
            CloudOperationLog log = items.get(position);
            if (null != log) {
                // 1: month section, 2: device operation, 3/4: own account (QQ / WeChat)
                if (holder.getItemViewType() == 1) {
                    ((DateHolder) holder).bind(log);
                } else if (holder.getItemViewType() == 2) {
                    ((DeviceOperationViewHolder) holder).bind(log);
                } else if (holder.getItemViewType() == 3
                        || holder.getItemViewType() == 4) {
                    ((AccountInfoViewHolder) holder).bind(log);
                }
            }
        }
    }

    /**
     * Any type other than 1 or 2, in practice 3 and 4 from markCloudOperation, gets the confirm
     * layout and an AccountInfoViewHolder. The click listener is passed at creation, so a listener
     * set later does not reach holders already created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder ret;
        if (type == 1) {
            final View sectionView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_cloud_operation_section, parent, false);
            ret = new DateHolder(sectionView);
        } else if (type == 2) {
            final View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_cloud_operation_item, parent, false);
            ret = new DeviceOperationViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_cloud_operation_item_confirm, parent, false);
            ret = new AccountInfoViewHolder(itemView, clickListener2);
        }
        return ret;
    }

    /**
     * Handles only "option_init" tags whose extra is an ArrayList. It replaces the whole row list
     * and redraws everything.
     */
    @Override
    void onTaskFinished(ItemTag tag) {
        if (null == tag) {
            return;
        }
        if ("option_init".equals(tag.title)) {
            if (null != tag.extra) {
                if (tag.extra instanceof ArrayList) {
                    // Unchecked cast: the element type is taken on trust from buildSectionedItems.
                    ArrayList<CloudOperationLog> pairs = (ArrayList<CloudOperationLog>) tag.extra;
                    items.clear();
                    items.addAll(pairs);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds rows in place for "option_init" tags and returns the same tag, whose extra may stay
     * unset. A null tag or any other title yields null.
     */
    @Override
    ItemTag runTask(ItemTag tag, ProgressListener listener) {
        if (null == tag) {
            return null;
        }
        if ("option_init".equals(tag.title)) {
            buildSectionedItems(tag);
            return tag;
        }
        return null;
    }

    /**
     * Orders tuples newest first. It returns the sign of the long difference rather than the
     * difference itself, because compare must return an int.
     */
    public static class TimestampDescComparator implements Comparator<EventTuple>, Serializable {

        @Override
        public int compare(EventTuple e1, EventTuple e2) {
            long diff = e2.timestamp - e1.timestamp;
            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    }
}
