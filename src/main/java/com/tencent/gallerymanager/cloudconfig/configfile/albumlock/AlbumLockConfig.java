/*
 * Holds the album lock config version and the package names listed in the config file.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.albumlock;

import com.tencent.gallerymanager.cloudconfig.configfile.parser.model.ConfigResult;

import java.util.ArrayList;

public class AlbumLockConfig extends ConfigResult {
    public long albumLockVersion;
    public ArrayList<String> packageNames;
}
