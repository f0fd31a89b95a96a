/*
 * Defines ad content types both as plain int codes and as singleton instances built like a
 * hand-written Java enum. Each instance registers itself into a fixed array slot when the class
 * initializes. convert looks up an instance by its int value or by its name, and returns null when
 * nothing matches. AdModelConverter works on the numeric side, comparing contentType fields
 * against the int constants.
 */
package com.tencent.qqpim.discovery.internal.protocol;

import java.io.Serializable;

/**
 * 
 * 广告内容类型
 * 
 */
public final class AdContentType implements Serializable {

    // 无类型
    public final static int _EContentType_NONE = 0;

    // H5页
    public final static int _EContentType_H5 = 1;

    // 应用APP
    public final static int _EContentType_APP = 2;

    // 广点通AD
    public final static int _EContentType_GDT = 3;

    // 应用宝AD
    public final static int _EContentType_YYB = 4;

    // 广点通新闻资讯
    public final static int _EContentType_GDT_NEWS = 5;

    // QQ音乐
    public final static int _EContentType_QQ_MUSIC = 6;

    // 小程序
    public final static int _EContentType_Mini_Program = 7;

    // 广点通搜索广告
    public final static int _EContentType_GDT_SearchAD = 8;
    
    // CMS APP广告
    public final static int _EContentType_CMS_App = 9;
    
    // Inmobi广告
    public final static int _EContentType_Inmobi = 10;
    
    // OPPO广告
    public final static int _EContentType_OPPO = 11;
    
    // Gifmaker广告
    public final static int _EContentType_Gifmaker = 12;
    
    // 应用标签广告
    public final static int _EContentType_APP_LABEL = 13;
    
    // Liyanmobi广告
    public final static int _EContentType_Liyanmobi = 14;

    // 必须在各实例之前初始化，构造函数会写入该数组
    private static AdContentType[] __values = new AdContentType[15];

    /**
     * The first constructor argument is the array slot and the second is the wire value. The two
     * are equal for every constant here, but convert(int) matches on the value, not on the slot.
     */
    public final static AdContentType EContentType_NONE = new AdContentType(0,
            _EContentType_NONE, "EContentType_NONE");

    public final static AdContentType EContentType_H5 = new AdContentType(1,
            _EContentType_H5, "EContentType_H5");

    public final static AdContentType EContentType_APP = new AdContentType(2,
            _EContentType_APP, "EContentType_APP");

    public final static AdContentType EContentType_GDT = new AdContentType(3,
            _EContentType_GDT, "EContentType_GDT");

    public final static AdContentType EContentType_YYB = new AdContentType(4,
            _EContentType_YYB, "EContentType_YYB");

    public final static AdContentType EContentType_GDT_NEWS = new AdContentType(5,
            _EContentType_GDT_NEWS, "EContentType_GDT_NEWS");

    public final static AdContentType EContentType_QQ_MUSIC = new AdContentType(6,
            _EContentType_QQ_MUSIC, "EContentType_QQ_MUSIC");

    public final static AdContentType EContentType_Mini_Program = new AdContentType(7,
            _EContentType_Mini_Program, "EContentType_Mini_Program");

    public final static AdContentType EContentType_GDT_SearchAD = new AdContentType(8,
            _EContentType_GDT_SearchAD, "EContentType_GDT_SearchAD");

    public final static AdContentType EContentType_CMS_App = new AdContentType(9,
            _EContentType_CMS_App, "EContentType_CMS_App");
    
    public final static AdContentType EContentType_Inmobi = new AdContentType(10,
    		_EContentType_Inmobi, "EContentType_Inmobi");
    
    public final static AdContentType EContentType_OPPO = new AdContentType(11,
            _EContentType_OPPO, "EContentType_OPPO");
    
    public final static AdContentType EContentType_Gifmaker = new AdContentType(12,
            _EContentType_Gifmaker, "EContentType_Gifmaker");
    
    public final static AdContentType EContentType_APP_LABEL = new AdContentType(13,
            _EContentType_APP_LABEL, "EContentType_APP_LABEL");
    
    public final static AdContentType EContentType_Liyanmobi = new AdContentType(14,
            _EContentType_Liyanmobi, "EContentType_Liyanmobi");

    public int value() {
        return __value;
    }

    /**
     * Scans all 15 slots in order, and the first instance with a matching value wins. For example,
     * convert(11) returns EContentType_OPPO and convert(99) returns null. Every slot must be
     * filled by a constructor, because an empty slot would throw when value() is called on it.
     */
    public static AdContentType convert(int value) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].value() == value)
                return __values[i];
        }

        return null;
    }

    /**
     * Matches the exact, case-sensitive name passed to the constructor, such as "EContentType_H5",
     * not the int constant's name with its leading underscore.
     */
    public static AdContentType convert(String name) {
        for (int i = 0; i < __values.length; i++) {
            if (__values[i].toString().equals(name))
                return __values[i];
        }

        return null;
    }

    @Override
    public String toString() {
        return __T;
    }

    private int __value;
    private String __T = new String();
    
    /**
     * Stores the instance in __values at index, so adding a type also requires a larger array. An
     * index of 15 or more would throw while the class initializes.
     */
    private AdContentType(int index, int value, String s) {
        __T = s;
        __value = value;
        __values[index] = this;
    }
}
