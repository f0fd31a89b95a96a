/*
 * Holds a numbered, named group of classification summaries and moves it across processes as a
 * Parcelable, or duplicates it with a copy constructor. The Parcel fields are written and read in
 * one order: int id, string name, then the typed summary list. Both sides must keep that order.
 */
package com.tencent.gallerymanager.service.classification.obj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ClassifyGroup implements Parcelable {

    public int                      groupId    = -1;
    public String                   groupName  = "";
    public ArrayList<ClassifySummary> summaries = null;

    public ClassifyGroup() {

    }

    protected ClassifyGroup(Parcel in) {
        groupId = in.readInt();
        groupName = in.readString();
        // The list is rebuilt with ClassifySummary.CREATOR, so each summary arrives with only the
        // fields that class writes to a parcel.
        summaries = in.createTypedArrayList(ClassifySummary.CREATOR);
    }

    public static final Creator<ClassifyGroup> CREATOR = new Creator<ClassifyGroup>() {
        @Override
        public ClassifyGroup createFromParcel(Parcel in) {
            return new ClassifyGroup(in);
        }

        @Override
        public ClassifyGroup[] newArray(int size) {
            return new ClassifyGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(groupId);
        parcel.writeString(groupName);
        parcel.writeTypedList(summaries);
    }

    /**
     * Copies deeply: each summary is rebuilt through its own copy constructor. A null list in the
     * source leaves summaries null here.
     */
    public ClassifyGroup(ClassifyGroup other) {
        this.groupId = other.groupId;
        this.groupName = other.groupName;
        if (other.summaries != null) {
            this.summaries = new ArrayList<>(other.summaries.size());
            for (ClassifySummary s : other.summaries) {
                ClassifySummary cp = new ClassifySummary(s);
                this.summaries.add(cp);
            }
        }
    }
}
