/*
 * Maps small integer relation labels to localized strings from the app's resources, and answers
 * range checks on those labels. There are two name tables: getLabelName gives a name for each
 * label from 1 to 10, while getGroupLabel folds labels into coarser groups. getDisplayName
 * combines a cluster's own name with getLabelName.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.util.GalleryActionUtils;

public class RelationLabels {

  public static int[] allTypeIds() {
    // Returns a new array on each call, listing the ten labels that getLabelName knows.
    return new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
  }

  public static String getLabelName(int label) {
    String labelName;
    switch (label) {
      case 1:
        labelName = GalleryActionUtils.getStringRes(R.string.me);
        break;
      case 2:
        labelName = GalleryActionUtils.getStringRes(R.string.my_lover);
        break;
      case 3:
        labelName = GalleryActionUtils.getStringRes(R.string.my_dad);
        break;
      case 4:
        labelName = GalleryActionUtils.getStringRes(R.string.my_mum);
        break;
      case 5:
        labelName = GalleryActionUtils.getStringRes(R.string.baby);
        break;
      case 6:
        labelName = GalleryActionUtils.getStringRes(R.string.good_friend);
        break;
      case 7:
        labelName = GalleryActionUtils.getStringRes(R.string.friend);
        break;
      case 8:
        labelName = GalleryActionUtils.getStringRes(R.string.classmate);
        break;
      case 9:
        labelName = GalleryActionUtils.getStringRes(R.string.workmate);
        break;
      case 10:
        labelName = GalleryActionUtils.getStringRes(R.string.relative);
        break;
      default:
        // Any label outside 1–10 yields an empty string rather than null.
        labelName = "";
        break;
    }
    return labelName;
  }

  public static boolean isValidType(int personLabel) {
    boolean shouldLoad;
    // Accepts exactly labels 1 through 6, and rejects 0, negatives and anything from 7 up.
    if (personLabel > 0 && personLabel <= 6) {
      shouldLoad = true;
    } else {
      shouldLoad = false;
    }
    return shouldLoad;
  }

  public static String getGroupLabel(int type) {
    String result;
    switch (type) {
      // Label 1 maps to my_self here but to me in getLabelName. Labels 3–5 share one family string
      // and 6–9 share one friend string, while 10 falls to the empty default.
      case 1:
        result = GalleryActionUtils.getStringRes(R.string.my_self);
        break;
      case 2:
        result = GalleryActionUtils.getStringRes(R.string.my_lover);
        break;
      case 3:
      case 4:
      case 5:
        result = GalleryActionUtils.getStringRes(R.string.family);
        break;
      case 6:
      case 7:
      case 8:
      case 9:
        result = GalleryActionUtils.getStringRes(R.string.friend);
        break;
      default:
        result = "";
    }

    return result;
  }

  public static String getDisplayName(ClusterItem item) {
    switch (item.flag) {
      // Flags 3 and 4 always show a fixed wording and ignore any name set on the cluster.
      case 3:
        return GalleryActionUtils.getStringRes(R.string.str_face_card_wording_s_4_2);
      case 4:
        return GalleryActionUtils.getStringRes(R.string.str_face_card_wording_s_4_3);
      case 7:
      case 8:
      case 9:
      case 1:
      case 2:
      case 5:
      case 6:
        // The cluster's own name wins; otherwise, for example flag 7 with an empty name, the label
        // name for 7 (friend) is used.
        if (!TextUtils.isEmpty(item.name)) {
          return item.name;
        } else {
          return RelationLabels.getLabelName(item.flag);
        }
      default:
        if (!TextUtils.isEmpty(item.name)) {
          return item.name;
        }
    }
    return "";
  }

  public static boolean isPrimaryType(int type) {
    // Accepts the same set as isValidType, labels 1 through 6.
    return type == 1 || type == 2 || type == 4 || type == 3 || type == 6 || type == 5;
  }

  public static boolean isCoupleOrFamily(int type) {
    // True for labels 1 to 4 only.
    return type == 1 || type == 3 || type == 4 || type == 2;
  }
}
