/*
 * Builds the service's PhotoInfo from a local UploadPhotoInfo. The file name and extension come
 * from the path, and the sha comes from fileId or from hashing the file. fileType is set from the
 * path's media kind.
 */
package com.tencent.gallerymanager.upload.convert;

import GalsaVia.PhotoInfo;

import android.text.TextUtils;

import com.tencent.gallerymanager.fileutil.FileHashUtil;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.transmitcore.object.UploadPhotoInfo;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;

// Converts UploadPhotoInfo to PhotoInfo.
public final class UploadPhotoConverter {

    private UploadPhotoConverter() {}

    public static final UploadPhotoConverter INSTANCE = new UploadPhotoConverter();

    public final PhotoInfo toPhotoInfo(UploadPhotoInfo info) {
        // A null info or a null info.path throws NullPointerException before any field is set.
        Intrinsics.checkNotNullParameter(info, "info");
        PhotoInfo item = new PhotoInfo();
        String path = info.path;
        Intrinsics.checkNotNullExpressionValue(path, "info.mPath");
        // Takes the text after the last "/". For example, "/sdcard/DCIM/a.b.jpg" gives "a.b.jpg"
        // and then the extension "jpg". A path with no "/" becomes "default.png", and a name with
        // no dot gets an empty extension.
        String fileName = StringsKt.substringAfterLast(path, "/", "default.png");
        item.filename = fileName;
        Intrinsics.checkNotNullExpressionValue(item.filename, "item.filename");
        item.fileNameExt = StringsKt.substringAfterLast(fileName, ".", "");
        item.height = info.height;
        item.date = info.dateTaken;
        item.latitude = info.latitude;
        item.longitude = info.longitude;
        item.rotation = info.orientation;
        item.videoDuration = 0;
        // An empty fileId makes this step read the whole local file to compute its hash, so the
        // file must still exist at info.path.
        if (TextUtils.isEmpty(info.fileId)) {
            item.sha = FileHashUtil.getFileHash(new File(info.path));
        } else {
            item.sha = info.fileId;
        }
        item.albumId = info.cloudAlbumId;
        item.uploadDate = System.currentTimeMillis();
        item.size = info.size;
        // The path decides the type: 1 for a video path, 0 for anything else.
        if (ImageInfoUtils.isVideoPath(info.path)) {
            item.fileType = 1;
        } else {
            item.fileType = 0;
        }
        item.note = "";
        return item;
    }
}
