/*
 * Thin wrapper over one private SharedPreferences file. Each write commits synchronously and
 * returns whether the commit succeeded.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PrefsStore {
  private SharedPreferences.Editor editor;
  private SharedPreferences prefs;

  public PrefsStore(Context context, String name) {
    prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * Created on the first write and reused by every later put; each put commits right after its
   * change.
   */
  private SharedPreferences.Editor getEditor() {
    if (editor == null) {
      editor = prefs.edit();
    }
    return editor;
  }

  /**
   * Under the SharedPreferences contract a null value removes the key, and PushConfig uses this to
   * clear its records.
   */
  public boolean setStringSet(String key, Set<String> value) {
    SharedPreferences.Editor editor = getEditor();
    editor.putStringSet(key, value);
    return editor.commit();
  }

  public int getInt(String key, int defVal) {
    return prefs.getInt(key, defVal);
  }

  public String getString(String key, String defVal) {
    return prefs.getString(key, defVal);
  }

  public boolean putInt(String key, int value) {
    SharedPreferences.Editor editor = getEditor();
    editor.putInt(key, value);
    return editor.commit();
  }

  public boolean putString(String key, String value) {
    SharedPreferences.Editor editor = getEditor();
    editor.putString(key, value);
    return editor.commit();
  }

  public Set<String> getStringSet(String key) {
    // Returns null, not an empty set, when the key is absent.
    return prefs.getStringSet(key, null);
  }
}
