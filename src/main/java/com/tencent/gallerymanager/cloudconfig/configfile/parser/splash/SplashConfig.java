/*
 * Carries the splash config as a list of UploadRecord entries and adds no fields of its own beyond
 * items.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.splash;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;
import com.tencent.gallerymanager.model.UploadRecord;

import java.util.ArrayList;

/**
 * Splash config result, with items from ui.main.splash.parser.SplashConfigParser.parseSplashList.
 */
public class SplashConfig extends ConfigResult {
    public ArrayList<UploadRecord> items;
}
