/*
 * A named range whose begin and end bounds are kept as unparsed strings from the JSON.
 */
package com.tencent.gallerymanager.cloudconfig.range;

/**
 * 回包返回的值
 */
public class RangeItem {

    // 范围名称
    public String name;

    // begin值
    public String begin;

    // end值
    public String end;


    public RangeItem(String name, String begin, String end) {
        this.name = name;
        this.begin = begin;
        this.end = end;
    }
}
