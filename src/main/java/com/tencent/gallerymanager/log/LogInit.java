/*
 * The constructor reads the current time and creates a list, keeping neither.
 */
package com.tencent.gallerymanager.log;

import java.util.ArrayList;

public class LogInit {

    public LogInit() {
        System.currentTimeMillis();
        new ArrayList<>();
    }
}
