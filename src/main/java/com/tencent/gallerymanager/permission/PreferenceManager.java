/*
 * Adapts a named MmkvPreferences store to ITaijiPreferenceManager, forwarding each read and write
 * straight to it. Single-argument getters fall back to false, 0.0f, 0, 0L or null when the key is
 * absent, while the two-argument overloads use the caller's default. Transactions are not modeled:
 * beginTransaction does nothing and endTransaction reports true, so each put takes effect in its
 * own call.
 */
package com.tencent.gallerymanager.permission;

import java.util.Map;

import com.tencent.gallerymanager.storage.MmkvPreferences;

import pelmelix.common.module.pgsdk.manager.ITaijiPreferenceManager;

class PreferenceManager implements ITaijiPreferenceManager {

  /**
   * Store opened in the constructor under the caller's name; every method goes through it.
   */
  private MmkvPreferences prefs;

  PreferenceManager(String name) {
    prefs = new MmkvPreferences(name);
  }

  @Override
  public void beginTransaction() {
    // NO-OP
  }

  @Override
  public boolean endTransaction() {
    // Nothing is batched, so there is nothing to commit; writes were already handed to the store
    // one by one.
    return true;
  }

  @Override
  public void clear() {
    prefs.clearAll();
  }

  @Override
  public boolean contains(String s) {
    return prefs.contains(s);
  }

  @Override
  public Map<String, ?> getAll() {
    return prefs.getAll();
  }

  @Override
  public boolean getBoolean(String s) {
    return prefs.getBoolean(s, false);
  }

  @Override
  public float getFloat(String s) {
    return prefs.getFloat(s, 0.0f);
  }

  @Override
  public int getInt(String s) {
    return prefs.readInt(s, 0);
  }

  @Override
  public long getLong(String s) {
    return prefs.readLong(s, 0);
  }

  @Override
  public String getString(String s) {
    return prefs.getString(s, null);
  }

  @Override
  public boolean putBoolean(String s, boolean b) {
    prefs.putBooleanValue(s, b);
    // Every put and remove returns true without checking the store's outcome.
    return true;
  }

  @Override
  public boolean putFloat(String s, float v) {
    prefs.putFloat(s, v);
    return true;
  }

  @Override
  public boolean putInt(String s, int i) {
    prefs.putInt(s, i);
    return true;
  }

  @Override
  public boolean putLong(String s, long l) {
    prefs.putLong(s, l);
    return true;
  }

  @Override
  public boolean putString(String s, String s1) {
    prefs.putStringValue(s, s1);
    return true;
  }

  @Override
  public boolean remove(String s) {
    prefs.remove(s);
    return true;
  }

  @Override
  public boolean getBoolean(String s, boolean b) {
    return prefs.getBoolean(s, b);
  }

  @Override
  public float getFloat(String s, float v) {
    return prefs.getFloat(s, v);
  }

  @Override
  public int getInt(String s, int i) {
    return prefs.readInt(s, i);
  }

  @Override
  public long getLong(String s, long l) {
    return prefs.readLong(s, l);
  }

  @Override
  public String getString(String s, String s1) {
    return prefs.getString(s, s1);
  }
}
