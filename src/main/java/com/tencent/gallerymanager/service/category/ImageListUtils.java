/*
 * Static helpers for classification: tests on the tag ids of an AbsImageInfo, protection checks of
 * a type number that defer to the ClassifySummaryBuilder singleton, linear search and removal in
 * ImageKey lists, and comparators that sort images or summaries newest first by taken date. Each
 * test returns false for null input instead of throwing.
 */
package com.tencent.gallerymanager.service.category;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.service.classification.obj.ClassifySummary;
import com.tencent.gallerymanager.service.classification.obj.ImageKey;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class ImageListUtils {
  /**
   * Returns true as soon as any tag id falls in the fixed set below. A null image, null tags or no
   * matching tag gives false.
   */
  public static boolean isSpecialImage(AbsImageInfo imageInfo) {
    if (imageInfo != null && imageInfo.tagIds != null) {
      for (int type : imageInfo.tagIds) {
        switch (type) {
          case 1:
          case 2:
          case 4:
          case 6:
          case 16:
          case 18:
          case 25:
          case 41:
          case 65:
          case 116:
          case 1004:
          case 10:
          case 11:
          case 1000:
          case 1001:
          case 1002:
            return true;
          default:
            break;
        }
      }
    }
    return false;
  }

  public static boolean hasTag14(AbsImageInfo imageInfo){
    if (imageInfo != null && imageInfo.tagIds != null) {
      for (int type : imageInfo.tagIds) {
        if (type == 14){
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True for any special image, or for any tag 1001, 1002 or 1004. A null image or null tags gives
   * false.
   */
  public static boolean isExcludedImage(AbsImageInfo imageInfo) {
    if (imageInfo != null && imageInfo.tagIds != null) {
      if (isSpecialImage(imageInfo)) //特殊图片本身就可以通过tag 1000, 1001,1002来判断。
      {
        return true;
      }
      for (int type : imageInfo.tagIds) {
        switch (type) {
          case 1001:
          case 1002:
          case 1004:
            return true;
          default:
            break;
        }
      }
    }
    return false;
  }


  public static boolean isProtectedType(int type) {
    return ClassifySummaryBuilder.getInstance().isProtected(type);
  }

  public static boolean isSecretType(int type) {
    return ClassifySummaryBuilder.getInstance().isSecret(type);
  }

  /**
   * A type counts when the builder marks it as either protected or secret.
   */
  public static boolean isAnyProtected(int type) {
    return isProtectedType(type) || isSecretType(type);
  }


  public static boolean containsClassify(List<ImageKey> images, ImageKey key) {
    if (images != null && key != null) {
      for (ImageKey info : images) {
        // Calling equals on the key, not on the element, keeps null list elements from throwing.
        if (key.equals(info)) {
          return true;
        }
      }
    }
    return false;
  }
  /**
   * Removes only the first matching entry and reports whether one was found. Returning right after
   * remove(i) avoids the index shift that would otherwise skip the next element.
   */
  public static boolean removeClassify(List<ImageKey> images, ImageKey key) {
    if (images != null && key != null) {
      for (int i = 0; i < images.size(); i++) {
        if(key.equals(images.get(i))){
          images.remove(i);
          return true;
        }
      }
    }
    return false;
  }


  public static boolean containsImage(List<ImageKey> images, AbsImageInfo key) {
    if (images != null && key != null) {
      for (int i = 0; i < images.size(); i++) {
        // Keys are compared ignoring case, so "A.JPG" and "a.jpg" match.
        if (images.get(i).image.getKey().equalsIgnoreCase(key.getKey())) {
          return true;
        }
      }
    }
    return false;
  }

  public static class ImageTimeComparator implements Comparator<AbsImageInfo>, Serializable {
    @Override
    public int compare(AbsImageInfo lhs, AbsImageInfo rhs) {
      // Subtracting lhs from rhs puts later dates first: lhs taken at 200 and rhs at 100 give
      // -100, so the result is -1 and lhs sorts before rhs. Returning the sign avoids casting a
      // long difference to int, which would lose its high bits.
      long ln = ImageInfoUtils.getTakenDate(rhs) - ImageInfoUtils.getTakenDate(lhs);
      if (ln > 0) {
        return 1;
      } else if (ln < 0) {
        return -1;
      }
      return 0;
    }
  }

  public static class SummaryTimeComparator implements Comparator<ClassifySummary>, Serializable {
    @Override
    public int compare(ClassifySummary lhs, ClassifySummary rhs) {
      // Orders summaries the same way, by the taken date of each summary's cover image.
      long ln = ImageInfoUtils.getTakenDate(rhs.cover) - ImageInfoUtils.getTakenDate(lhs.cover);
      if (ln > 0) {
        return 1;
      } else if (ln < 0) {
        return -1;
      }
      return 0;
    }
  }
}
