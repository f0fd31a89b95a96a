/*
 * Describes one downloadable moment resource parsed from a JSON config entry, with the local
 * directory that holds its files and a load status. fromJson maps the JSON keys to fields and
 * picks localPath from where the resource is stored. equals and hashCode compare sourceId,
 * resourceId, fileUrl and md5 together, so two entries from different list positions can still be
 * equal.
 */
package com.tencent.gallerymanager.ui.main.moment.model;

import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.util.FileUtils;

import org.json.JSONObject;

public class MomentResource {

    public int sourceId;

    public int resourceId;

    public String md5;

    public String fileUrl;

    public String resourceName;

    public String localPath;

    public int type;

    public int position;

    public String info;

    public boolean inConfigZip;

    public boolean faceResource;

    public String coverImage;

    public short status = STATUS_IDLE;

    public static short STATUS_IDLE = 1;

    public static short STATUS_LOADING = 2;

    public static short STATUS_DONE = 4;

    public static short STATUS_FAILED = 5;

    /**
     * position comes from the caller's index, not from the JSON, and sourceId is left at 0 here.
     */
    public static MomentResource fromJson(JSONObject json, int position) {
        MomentResource resource = new MomentResource();
        resource.resourceId = json.optInt("resourceID");
        resource.resourceName = json.optString("resourceName");
        resource.position = position;
        resource.type = json.optInt("type");
        // md5 is trimmed and lowercased, so hashes that differ only in case or surrounding spaces
        // compare equal.
        resource.md5 = json.optString("md5").trim().toLowerCase();
        resource.fileUrl = json.optString("fileURL");
        resource.coverImage = json.optString("coverImage");
        resource.inConfigZip = json.optBoolean("isInConfigZip");
        // Files bundled in the config zip live in the moment directory. A fileUrl ending in "zip"
        // maps to a folder named after the file without its extension, and any other URL maps to
        // the file name itself.
        if (resource.inConfigZip) {
            resource.localPath = StoragePaths.getMomentDir();
        } else if (resource.fileUrl.endsWith("zip")) {
            resource.localPath =
                    StoragePaths.getMomentResourceDir() + FileUtils.getFileNameWithoutExtension(
                            resource.fileUrl);
        } else {
            resource.localPath =
                    StoragePaths.getMomentResourceDir() + FileUtils.getFileName(resource.fileUrl);
        }
        resource.faceResource = json.optBoolean("isFace");
        resource.info = json.optString("info");
        return resource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MomentResource)) {
            return false;
        }
        MomentResource that = (MomentResource) o;
        if (sourceId != that.sourceId) {
            return false;
        }
        if (resourceId != that.resourceId) {
            return false;
        }
        if (fileUrl != null ? !fileUrl.equals(that.fileUrl) : that.fileUrl != null) {
            return false;
        }
        return md5 != null ? md5.equals(that.md5) : that.md5 == null;
    }

    @Override
    public int hashCode() {
        int result = sourceId;
        result = 31 * result + resourceId;
        result = 31 * result + (fileUrl != null ? fileUrl.hashCode() : 0);
        result = 31 * result + (md5 != null ? md5.hashCode() : 0);
        return result;
    }
}
