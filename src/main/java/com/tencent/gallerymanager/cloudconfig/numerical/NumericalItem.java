/*
 * Pairs one configuration name with its value, both kept as strings.
 */
package com.tencent.gallerymanager.cloudconfig.numerical;

/**
 * 回包返回的值
 */
public class NumericalItem {

    //名称
    public String name;

    //值
    public String value;


    public NumericalItem(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
