/*
 * Carries one boolean, set by its only constructor, in a public mutable field.
 */
package com.tencent.gallerymanager.ui.main.moment.f0.c;

public class FlagEvent {
    public boolean flag = false;

    public FlagEvent(boolean flag) {
        this.flag = flag;
    }
}
