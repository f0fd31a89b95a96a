/*
 * Holds no state, and its constructor accepts a category and discards it.
 */
package com.tencent.gallerymanager.ui.main.classification;

public class CountHolder {

    public CountHolder(int category){
    }

}
