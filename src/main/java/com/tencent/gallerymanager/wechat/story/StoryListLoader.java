/*
 * Loads stored stories for display on a pool thread. Each run rebuilds entries from the story
 * table and carries view and like counts and media over from previous entries with the same media
 * id. It skips the story whose id was stored by the previous load, then splits the rest into
 * stories from around this day last year and month groups for the listener. It also marks the
 * loaded stories shown and stores the newest kept id.
 */
package com.tencent.gallerymanager.wechat.story;

import android.content.Context;
import android.util.SparseArray;

import com.tencent.gallerymanager.business.wechatmedia.model.WxMediaItemWithThumb;
import com.tencent.gallerymanager.business.wechatmedia.model.WxStoryItem;
import com.tencent.gallerymanager.settings.impl.SettingsManager;
import com.tencent.gallerymanager.feature.chatfile.storage.ClsListener;
import com.tencent.gallerymanager.story.WxStoryDao;
import com.tencent.gallerymanager.classify.task.StoryBuilder;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoryListLoader {
  ArrayList<StoryEntry> stories = null;
  boolean hasStories = false;
  boolean hasPendingStories = false;

  public StoryListLoader(Context context) {
  }

  /**
   * Returns 0 before the first fixed cutoff, 1 until the second and 2 after; both cutoffs come
   * from getDateMillis in the device's time zone.
   */
  public static int getStoryPhase() {
    long now = System.currentTimeMillis();
    long debutTime = getDateMillis(2018, 12, 29);
    long storyTermTime = getDateMillis(2019, 1, 9);
    if (now < debutTime) {
      return 0;
    } else if (now < storyTermTime) {
      return 1;
    } else {
      return 2;
    }
  }

  public class StoryEntry implements Cloneable {
    public WxStoryItem item;
    public WxMediaItemWithThumb media;
    public int viewedCount;
    public int likedCount;
    boolean deleted;
  }

  /**
   * month is 1-based, so 1 gives Calendar January (0). Starting from time 0 leaves the hour at the
   * epoch's hour in the default time zone rather than at midnight.
   */
  static long getDateMillis(int year, int month, int day) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(0);
    c.set(Calendar.YEAR, year);
    c.set(Calendar.MONTH, month - 1);
    c.set(Calendar.DAY_OF_MONTH, day);
    return c.getTimeInMillis();
  }

  public static class StoryGroupResult {
    public List<StoryEntry> recentStories;
    public List<List<StoryEntry>> groupedStories;
  }

  /**
   * The reference point is now minus one year. As a key example, March of year Y is Y*12+2, so
   * each month of each year gets its own key, and December (Y*12+11) sits just before the next
   * January ((Y+1)*12).
   */
  StoryGroupResult groupStories(List<StoryEntry> storyEntries) {
    Calendar c = Calendar.getInstance();
    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 1);
    long theDayLastYear = c.getTimeInMillis();
    StoryGroupResult result = new StoryGroupResult();
    result.recentStories = new ArrayList<>();

    // stories within a day of this date last year are kept apart, the rest are grouped by month
    Map<Integer, List<StoryEntry>> groups = new HashMap<>();
    for (int i = 0; i < storyEntries.size(); i++) {
      StoryEntry entry = storyEntries.get(i);
      if (Math.abs(theDayLastYear - entry.item.createTime) < 86400000L) {
        result.recentStories.add(entry);
      } else {
        c.setTimeInMillis(entry.item.createTime);
        int key = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
        List<StoryEntry> entryList = groups.get(key);
        if (entryList == null) {
          entryList = new ArrayList<>();
          groups.put(key, entryList);
        }
        entryList.add(entry);
      }
    }

    ArrayList<List<StoryEntry>> gr = new ArrayList<>(groups.values());
    // Groups are ordered newest first by the createTime of each group's first entry, which follows
    // the input order.
    Collections.sort(gr, new Comparator<List<StoryEntry>>() {
      @Override
      public int compare(List<StoryEntry> left, List<StoryEntry> right) {
        return Long.compare(right.get(0).item.createTime, left.get(0).item.createTime);
      }
    });

    result.groupedStories = gr;
    return result;
  }

  public void loadStories(ClsListener listener) {
    ThreadPoolManager.getInstance().submitWithPriority(10, new Runnable() {
      @Override
      public void run() {
        loadStoriesInternal(listener);
      }
    }, "load-wx-story");
  }

  void loadStoriesInternal(ClsListener<StoryGroupResult> listener) {
    ArrayList<StoryEntry> oldStories = stories;
    SparseArray<StoryEntry> entryMap = new SparseArray<>();
    if (null != oldStories) {
      // Iterates a shallow copy of the previous list and leaves out entries marked deleted, so
      // their counts are not carried over.
      for (StoryEntry entry : (ArrayList<StoryEntry>) oldStories.clone()) {
        if (entry.deleted) {
          continue;
        }
        entryMap.put(entry.item.mediaId, entry);
      }
    }

    List<StoryEntry> newStories = new ArrayList<>();
    List<WxStoryItem> dbList = StoryBuilder.getStories();
    // Sorted with the builder's comparator; the first kept entry becomes the stored id below.
    Collections.sort(dbList, StoryBuilder.storyComparator());
    int lastPlayedId = SettingsManager.getInstance().getLastStoryId();
    for (WxStoryItem item : dbList) {
      // Only the story matching the stored id is dropped. On a repeat load with unchanged data,
      // the story that led the previous load is dropped and the one skipped before returns.
      if (lastPlayedId == item.mediaId) {
        continue;
      }
      StoryEntry e = new StoryEntry();
      e.item = item;

      StoryEntry t = entryMap.get(item.mediaId);
      if (null != t) {
        e.viewedCount = t.viewedCount;
        e.likedCount = t.likedCount;
        e.media = t.media;
      }
      newStories.add(e);
    }
    // Marks every loaded story as shown, including the skipped one.
    WxStoryDao.getInstance().markShown(dbList);

    // With no new entries, the stored id and the flags stay as they were.
    if (newStories.size() > 0) {
      SettingsManager.getInstance().setLastStoryId(newStories.get(0).item.mediaId);
      Set<String> newWxSet = new HashSet<>();
      for (StoryEntry entry : newStories) {
        newWxSet.add(entry.item.path);
      }
      StringBuilder stringBuilder = new StringBuilder();
      for (String s : newWxSet) {
        stringBuilder.append(s);
        stringBuilder.append(";");
      }

      if (!hasPendingStories) {
        hasPendingStories = true;
      }
    }

    if (newStories.size() > 0 && !hasStories) {
      hasStories = true;
    }
    // The listener is called on whatever thread ran this method, which is the pool thread when
    // loadStories started it.
    listener.onResult(groupStories(newStories));
  }
}
