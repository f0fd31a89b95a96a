/*
 * Holds one public, mutable int count that is zero until assigned.
 */
package com.tencent.gallerymanager.event2;

public class CountHolder {
    public int count;
}
