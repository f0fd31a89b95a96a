/*
 * Gives items a case-insensitive order by sortName, keeping an index, a path and a display name
 * alongside it.
 */
package com.tencent.gallerymanager.model;

public class NameSortable implements Comparable<NameSortable> {
    public String sortName;
    public int sortIndex;
    public String path;
    public String displayName;

    public NameSortable(int sortIndex) {
        this.sortIndex = sortIndex;
    }


    @Override
    public int compareTo(NameSortable nameSortableBase) {
        // Upper-cases both names before comparing them, so "apple" sorts before "Banana", though a
        // plain compare would put "Banana" first. A null sortName on either side throws
        // NullPointerException.
        return sortName.toUpperCase().compareTo(nameSortableBase.sortName.toUpperCase());
    }
}
