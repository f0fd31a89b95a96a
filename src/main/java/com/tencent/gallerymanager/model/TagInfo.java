/*
 * Plain record of a tag, title and value, with a code that stays -1 until assigned.
 */
package com.tencent.gallerymanager.model;

public class TagInfo {

    public String tag;

    public String title;

    public int code = -1;

    public String value;
}
