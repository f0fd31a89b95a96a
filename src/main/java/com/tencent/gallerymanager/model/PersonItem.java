/*
 * Represents one person entry, built around a face cluster, a baby account, or only an id. It adds
 * a name, a count, an enabled flag and a list of tags that is created on first use.
 */
package com.tencent.gallerymanager.model;

import android.text.TextUtils;

import com.tencent.gallerymanager.business.babyalbum.bean.BabyAccount;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;

import java.util.ArrayList;

public class PersonItem {
    private int personId;
    private String name;
    private int count;
    private ClusterItem cluster;
    private ArrayList<String> tags;
    private BabyAccount account;
    /**
     * The enabled flag starts false.
     */
    private boolean enabled;

    public PersonItem(int id, ClusterItem image) {
        personId = id;
        cluster = image;
    }

    public BabyAccount getAccount() {
        return account;
    }

    public String getName() {
        // Returns an empty string instead of null, so callers get "" when no name is set or the
        // name is empty.
        return !TextUtils.isEmpty(name) ? name : "";
    }

    public int getCount() {
        return count;
    }

    public ClusterItem getCluster() {
        return cluster;
    }

    public ArrayList<String> getTags() {
        // Creates the list on first call with capacity 4 and returns the list itself. Changes the
        // caller makes to it change this person's tags.
        return null != tags ? tags : (tags = new ArrayList<>(4));
    }

    public int getPersonId() {
        return personId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Appends to the end without checking for duplicates.
     */
    public void addTag(String tag) {
        if (null == tags) {
            tags = new ArrayList<>(4);
        }
        tags.add(tag);
    }

    /**
     * Inserts at position 0, putting this tag in front of the existing ones.
     */
    public void insertTag(String tag) {
        if (null == tags) {
            tags = new ArrayList<>(4);
        }
        tags.add(0, tag);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCluster(ClusterItem cluster) {
        this.cluster = cluster;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PersonItem(int id, BabyAccount account) {
        personId = id;
        this.account = account;
    }

    public PersonItem(int id) {
        personId = id;
    }
}
