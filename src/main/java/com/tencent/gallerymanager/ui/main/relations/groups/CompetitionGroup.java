/*
 * Holds competition groups, each a type plus a list of per-person items, and converts them to and
 * from the JSON layout sketched in the class's comment. parseGroups reads that layout and toJson
 * writes it back. saveCache and loadCache keep such a string in PrefStore, encrypted with
 * TeaCrypto and wrapped in Base64.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

import android.text.TextUtils;

import app.storage.TeaCrypto;

import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.util.Base64Util;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionGroup {

  // {
  // "competition_array": [
  // {
  // "competition_type": 1,
  // "competition_data_array": [
  // {
  // "status_type": 4,
  // "person_label": 11,
  // "photo_count": 123,
  // "value": 61
  // }, {
  // "status_type": 5,
  // "person_label": 11,
  // "photo_count": 333,
  // "value": 166
  // }
  // ]
  // },
  // {
  // "competition_type": 2,
  // "competition_data_array": [
  // {
  // "status_type": 6,
  // "person_label": 12,
  // "photo_count": 222,
  // "value": 61
  // }, {
  // "status_type": 7,
  // "person_label": 12,
  // "photo_count": 333,
  // "value": 166
  // }
  // ]
  // }
  // ]
  // }

  public int type;

  /**
   * Filled by parseGroups; toJson reads it without a null check, so it must be non-null for every
   * group passed there.
   */
  public ArrayList<CompetitionItem> items;

  public static class CompetitionItem {

    public int statusType;

    public int personLabel;

    public int photoCount;

    public int value;

    /**
     * Copies field by field into a new instance, so later changes to either item do not affect the
     * other.
     */
    public static CompetitionItem copyOf(CompetitionItem in) {
      CompetitionItem item = new CompetitionItem();
      item.statusType = in.statusType;
      item.personLabel = in.personLabel;
      item.photoCount = in.photoCount;
      item.value = in.value;
      return item;
    }
  }

  public static ArrayList<CompetitionGroup> parseGroups(String source) {
    ArrayList<CompetitionGroup> result = new ArrayList<>();
    // Empty or null input returns null, while input that fails to parse as JSON returns an empty
    // list from the catch below, so callers must handle both.
    if (TextUtils.isEmpty(source)) {
      return null;
    }
    try {
      JSONObject sourceJson = new JSONObject(source);
      JSONArray array = sourceJson.optJSONArray("competition_array");
      if (array == null || array.length() < 1) {
        return null;
      }
      for (int i = 0; i < array.length(); i++) {
        JSONObject object = array.optJSONObject(i);
        if (object == null) {
          continue;
        }
        CompetitionGroup group = new CompetitionGroup();
        // optInt yields 0 for a missing or non-numeric field, here and for every item field below.
        group.type = object.optInt("competition_type");
        group.items = new ArrayList<>();
        JSONArray items = object.optJSONArray("competition_data_array");
        // A group with no item array, or an empty one, is dropped entirely rather than added with
        // no items.
        if (items == null || items.length() < 1) {
          continue;
        }
        for (int j = 0; j < items.length(); j++) {
          JSONObject item = items.optJSONObject(j);
          if (item == null) {
            continue;
          }
          CompetitionItem competitionItem = new CompetitionItem();
          competitionItem.statusType = item.optInt("status_type");
          competitionItem.personLabel = item.optInt("person_label");
          competitionItem.photoCount = item.optInt("photo_count");
          competitionItem.value = item.optInt("value");
          group.items.add(competitionItem);
        }
        result.add(group);
      }
    } catch (Exception e) {
      // malformed input: keep the groups parsed so far
    }

    return result;
  }

  public static String toJson(ArrayList<CompetitionGroup> groups) throws JSONException {
    // A null or empty list yields null instead of a JSON document with an empty array.
    if (CollectionUtils.isCollectionEmpty(groups)) {
      return null;
    }
    JSONObject root = new JSONObject();
    JSONArray groupsArray = new JSONArray();
    for (int i = 0; i < groups.size(); i++) {
      CompetitionGroup group = groups.get(i);
      JSONObject groupObj = new JSONObject();
      groupObj.put("competition_type", group.type);
      JSONArray itemsArray = new JSONArray();
      for (int j = 0; j < group.items.size(); j++) {
        CompetitionItem item = group.items.get(j);
        JSONObject itemObj = new JSONObject();
        itemObj.put("status_type", item.statusType);
        itemObj.put("person_label", item.personLabel);
        itemObj.put("photo_count", item.photoCount);
        itemObj.put("value", item.value);

        // Putting at index j keeps the items in list order, just as putting groups at index i
        // keeps the groups in order.
        itemsArray.put(j, itemObj);
      }
      groupObj.put("competition_data_array", itemsArray);

      groupsArray.put(i, groupObj);
    }

    root.put("competition_array", groupsArray);

    return root.toString();
  }

  public static void saveCache(String content) {
    // Encrypts first and then Base64-encodes, so the ciphertext bytes can be stored as a
    // preference string.
    String encoded = Base64Util.encode(TeaCrypto.encryptString(content));
    PrefStore.getInstance().putStringValue("R_C_I_J", encoded);
  }

  public static String loadCache() {
    // Reverses saveCache: the stored string is Base64-decoded and then decrypted.
    byte[] encoded = Base64Util.decode(PrefStore.getInstance().getString("R_C_I_J", null));
    String content = TeaCrypto.decryptToString(encoded);
    return content;
  }
}
