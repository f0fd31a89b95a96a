/*
 * Picks a face cluster that has gained enough recent photos and announces it both as an in-app tip
 * posted on the EventBus and as a system notification. notifyRelationIfDue drives this flow. It
 * keeps a one-day gap using a PrefStore timestamp, gathers candidates from RelationReporter
 * results or from all clusters, and lets pickBestCluster choose one via countRecentFaces. It then
 * builds the texts with buildTitle and buildNotifyTexts. showFirstTip is a separate static path
 * that queues a tip using the first sorted cluster's cover.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import BELVELIA.RelationResult;

import android.content.Context;
import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.event2.TipEvent;
import com.tencent.gallerymanager.business.notification.NotificationHelper;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.tips.MainTipsFactory;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

public class RelationNotifier {

  private Context getContext() {
    return AppContextHolder.appContext;
  }

  /**
   * Counts the cluster's faces whose photo was taken after both the seven-day cutoff and minTime,
   * so whichever of the two is later acts as the real limit.
   */
  private int countRecentFaces(String name, int clusterId, int personLabel, long minTime) {
    // only faces taken within the last seven days are counted
    long timePoint = System.currentTimeMillis() - 604800000L;

    boolean shouldLoad = RelationLabels.isValidType(personLabel);
    // Counting is skipped only when the label is exactly 0 and the name is empty. A label of 0
    // with a name, or a label of 8, is still counted.
    if (!shouldLoad && personLabel == 0 && TextUtils.isEmpty(name)) {
      shouldLoad = false;
    } else {
      shouldLoad = true;
    }

    if (!shouldLoad) {
      return 0;
    }
    // Returns 0 when the clock is so low that the seven-day cutoff is not positive.
    if (timePoint <= 0) {
      return 0;
    }
    int count = 0;
    CopyOnWriteArraySet<OneFaceClusterInfo> faces =
        FaceClusterFacade.getInstance().getFaceInfos(clusterId);
    if (!CollectionUtils.isCollectionEmpty(faces)) {
      for (OneFaceClusterInfo face : faces) {
        if (face == null) {
          continue;
        }
        if (face.imageInfo == null) {
          continue;
        }

        if (ImageInfoUtils.getTakenDate(face.imageInfo) > timePoint
            && ImageInfoUtils.getTakenDate(face.imageInfo) > minTime) {
          count++;
        }
      }
    }

    return count;
  }

  /**
   * Returns two strings for the notification: the first formats wording_2 with a name and the
   * count, and the second is a fixed wording chosen by type.
   */
  private String[] buildNotifyTexts(String name, int type, int count) {
    String[] result = new String[2];

    String s1;
    String s2;
    // Types 3, 4, 2 and 5 each have their own fallback name for an empty name, and every other
    // type falls back to the ta string.
    if (type == 3) {
      s1 =
          getContext()
              .getString(
                  R.string.auto_backup_notify_wording_2,
                  TextUtils.isEmpty(name)
                      ? GalleryActionUtils.getStringRes(R.string.my_dad)
                      : name,
                  count);
      s2 = getContext().getString(R.string.auto_backup_notify_wording_4);
    } else if (type == 4) {
      s1 =
          getContext()
              .getString(
                  R.string.auto_backup_notify_wording_2,
                  TextUtils.isEmpty(name)
                      ? GalleryActionUtils.getStringRes(R.string.my_mum)
                      : name,
                  count);
      s2 = getContext().getString(R.string.auto_backup_notify_wording_4);
    } else if (type == 2) {
      s1 =
          getContext()
              .getString(
                  R.string.auto_backup_notify_wording_2,
                  TextUtils.isEmpty(name)
                      ? GalleryActionUtils.getStringRes(R.string.my_lover)
                      : name,
                  count);
      s2 = getContext().getString(R.string.auto_backup_notify_wording_5);
    } else if (type == 5) {
      s1 =
          getContext()
              .getString(
                  R.string.auto_backup_notify_wording_2,
                  TextUtils.isEmpty(name) ? GalleryActionUtils.getStringRes(R.string.baby) : name,
                  count);
      s2 = getContext().getString(R.string.auto_backup_notify_wording_6);
    } else {
      s1 =
          getContext()
              .getString(
                  R.string.auto_backup_notify_wording_2,
                  TextUtils.isEmpty(name) ? GalleryActionUtils.getStringRes(R.string.ta) : name,
                  count);
      s2 = getContext().getString(R.string.auto_backup_notify_wording_7);
    }

    result[0] = s1;
    result[1] = s2;
    return result;
  }

  /**
   * Returns the first qualifying cluster in iteration order, not the one with the most recent
   * faces.
   */
  private ClusterItem pickBestCluster(Collection<ClusterItem> items) {
    if (items == null) {
      return null;
    }

    if (items.size() <= 0) {
      return null;
    }

    ArrayList<ClusterItem> clusters = new ArrayList<>(items);
    for (ClusterItem item : clusters) {
      if (item == null) {
        continue;
      }

      // Clusters that have already been notified two or more times are passed over.
      if (item.notifyCount >= 2) {
        continue;
      }

      int count = countRecentFaces(item.name, item.itemId, item.flag, item.sinceTime);
      // More than five recent faces are needed, so six qualifies and five does not; the winning
      // count overwrites the item's score.
      if (count > 5) {
        item.score = count;
        return item;
      }
    }

    return null;
  }

  /**
   * Types 3 and 4 always use the dad or mum string even when a nickname exists. Other positive
   * types use the nickname if it is set, and everything else uses ta.
   */
  private String buildTitle(String nickName, int groupType, int count) {
    String name;
    if (groupType == 3) {
      name = GalleryActionUtils.getStringRes(R.string.my_dad);
    } else if (groupType == 4) {
      name = GalleryActionUtils.getStringRes(R.string.my_mum);
    } else if (groupType > 0 && !TextUtils.isEmpty(nickName)) {
      name = nickName;
    } else {
      name = GalleryActionUtils.getStringRes(R.string.ta);
    }

    String template = getContext().getString(R.string.auto_backup_notify_wording_1, count, name);
    return template;
  }

  public static void showFirstTip() {
    // Once this preference flag is true the tip is not shown; this method only reads the flag.
    if (PrefStore.getInstance().getBoolean("IRSTM_QMQ", false)) {
      return;
    }

    boolean can = RelationGroupManager.getInstance().noClustersOfTypes();
    if (!can) {
      return;
    }

    // More than two relation samples are required before the tip can be shown.
    if (RelationReporter.getRelationSampleCount() <= 2) return;

    ArrayList<ClusterItem> items = RelationGroupManager.getInstance().getSortedClusters();
    if (items == null || items.size() <= 0) {
      return;
    }

    // The first cluster in the sorted list supplies the tip image, so without a cover path nothing
    // is queued.
    if (TextUtils.isEmpty(items.get(0).coverPath)) {
      return;
    }

    TipInfo tipInfo = MainTipsFactory.createAutoBackupNotifyTip(items.get(0).coverPath);
    TransmitTipsManager.getInstance().addTask(tipInfo);
  }

  public void notifyRelationIfDue() {
    // With no stored timestamp, last is 0, so the gap check below passes on the first call.
    long last = PrefStore.getInstance().getLong("L_R_BTNI_S", 0);

    // notify at most once a day
    if (System.currentTimeMillis() - last <= 86400000) {
      return;
    }

    ClusterItem best = null;
    ArrayList<RelationResult> results = RelationReporter.getRelationResults();
    boolean canNotify = RelationGroupManager.getInstance().noClustersOfTypes();
    // Results are used only when noClustersOfTypes is true and the list is non-null; in every
    // other case all clusters become candidates. An empty results list leaves best null, with no
    // fallback.
    if (canNotify && results != null) {

      if (results.size() > 0) {
        ArrayList<ClusterItem> clusters = new ArrayList<ClusterItem>(results.size());

        for (RelationResult result : results) {
          if (TextUtils.isEmpty(result.label)) {
            continue;
          }

          int clusId = Integer.valueOf(result.label);
          ClusterItem clusterItem = FaceClusterFacade.getInstance().getCoverItem(clusId);
          // Entries are added without a check, and pickBestCluster skips any that are null.
          clusters.add(clusterItem);
        }

        if (clusters.size() > 0) {
          best = pickBestCluster(clusters);
        }
      }
    } else {
      best = pickBestCluster(FaceClusterFacade.getInstance().getAllClusterItems());
    }

    if (best == null) {
      return;
    }

    // The texts show the cluster's total face count, not the recent count that pickBestCluster
    // stored in score.
    int count = FaceClusterFacade.getInstance().getFaceCount(best.itemId);

    TipInfo tipInfo = MainTipsFactory.createImageTip(best.coverPath, buildTitle(best.name, best.flag, count), best.itemId);
    TipEvent event = new TipEvent(3);
    event.setTipType(best.itemId);
    event.setTipInfo(tipInfo);
    EventBus.getDefault().post(event);

    String[] notifyText = buildNotifyTexts(best.name, best.flag, count);
    NotificationHelper.getInstance(getContext())
        .showTransmitNotification(notifyText[0], notifyText[1], best.itemId);

    // The timestamp is written only after posting, so a run that finds no cluster leaves it
    // unchanged and the next call tries again.
    PrefStore.getInstance().putLong("L_R_BTNI_S", System.currentTimeMillis());
  }
}
