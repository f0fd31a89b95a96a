/*
 * Generic holder pairing any value with a string tag; fields are public.
 */
package com.tencent.gallerymanager.model;

/**
 * 带标签的值
 */
public class TaggedValue<DL> {
    public String tag;

    public DL value;

    public TaggedValue() {

    }

    public TaggedValue(DL value, String tag) {
        this.value = value;
        this.tag = tag;
    }
}
