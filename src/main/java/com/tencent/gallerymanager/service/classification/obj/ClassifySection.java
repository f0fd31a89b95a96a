/*
 * Names a section by a display name and a key and compares sections without regard to case. It
 * carries them through a Parcel as name then key.
 */
package com.tencent.gallerymanager.service.classification.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassifySection implements Parcelable {

    public String name = "";
    public String key  = "";

    public ClassifySection() {
        name = "";
        key = "";
    }

    @Override
    public boolean equals(Object obj) {
        ClassifySection other = (ClassifySection) obj;
        return this.key.equalsIgnoreCase(other.key) && this.name.equalsIgnoreCase(other.name);
    }

    /**
     * Hashes only the name, which is enough because equal sections must also have names equal
     * ignoring case.
     */
    @Override
    public int hashCode() {
        return caseFoldHash(name);
    }

    /**
     * Folds each char through upper then lower case, as equalsIgnoreCase does, so "Cat" and "cat"
     * both hash to 98262 (99*961 + 97*31 + 116).
     */
    private static int caseFoldHash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(key);
    }

    protected ClassifySection(Parcel in) {
        name = in.readString();
        key = in.readString();
    }

    public static final Creator<ClassifySection> CREATOR = new Creator<ClassifySection>() {
        @Override
        public ClassifySection createFromParcel(Parcel in) {
            return new ClassifySection(in);
        }

        @Override
        public ClassifySection[] newArray(int size) {
            return new ClassifySection[size];
        }
    };
}
