/*
 * Holds one guide action as a plain data object that can be sent through a Parcel. The two factory
 * methods fill different sets of fields on top of the constructor's defaults. One fills title,
 * label and summary text; the other fills a path list with target, description, extra and level.
 * writeToParcel fixes the field order that any reader of the parcel has to follow.
 */
package com.tencent.gallerymanager.floatwindow.guide;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AccessHelper$Action implements Parcelable {
    public static final Parcelable.Creator<AccessHelper$Action> CREATOR = new ActionCreator();
    public String description;
    public boolean flag;
    public String label;
    public int level;
    public String summary;
    public String target;
    public String title;
    public long timestamp;
    public int type;
    public String extra = null;
    /**
     * Starts as an empty list, but newListAction replaces it with a copy, and writeToParcel still
     * tolerates null.
     */
    public ArrayList<String> paths = new ArrayList<>();

    public static AccessHelper$Action newSimpleAction(int type, String label, String summary, String title, boolean flag) {
        AccessHelper$Action action = new AccessHelper$Action();
        action.type = type;
        action.title = title;
        action.summary = summary;
        action.label = label;
        action.flag = flag;
        return action;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.flag ? 1 : 0);
        parcel.writeString(this.title);
        parcel.writeString(this.label);
        parcel.writeString(this.summary);
        parcel.writeString(this.target);
        parcel.writeString(this.description);
        // An empty or null list is written as a single count of 0 with no list after it. Otherwise
        // the size is written and then the list, so a reader must check the count before reading a
        // list.
        if (this.paths == null || this.paths.isEmpty()) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(this.paths.size());
            parcel.writeStringList(this.paths);
        }
        parcel.writeString(this.extra);
        parcel.writeInt(this.level);
        parcel.writeLong(this.timestamp);
    }

    /**
     * Leaves description, label and summary as empty strings but target and title as null, so
     * readers must allow for null in those two.
     */
    public AccessHelper$Action() {
        this.target = null;
        this.description = "";
        this.label = "";
        this.summary = "";
        this.title = null;
    }

    public static AccessHelper$Action newListAction(int type, ArrayList<String> paths, String target, String description, String extra, int level, boolean flag) {
        AccessHelper$Action action = new AccessHelper$Action();
        action.type = type;
        // Copies the caller's list, so later changes to it do not reach the action. A null paths
        // argument throws NullPointerException here.
        action.paths = (ArrayList) paths.clone();
        action.target = target;
        if (description == null) {
            description = "";
        }
        action.description = description;
        action.extra = extra;
        action.level = level;
        action.flag = flag;
        return action;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
