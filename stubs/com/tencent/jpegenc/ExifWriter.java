// Stand-in for the JPEG library's EXIF writer (com.tencent.jpegenc.ExifWriter), over androidx ExifInterface: set tags,
// then save (or saveAttributes) writes them into the file.
package com.tencent.jpegenc;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

public class ExifWriter {
    private final ExifInterface exif;

    public ExifWriter(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    public void setAttribute(String tag, String value) {
        exif.setAttribute(tag, value);
    }

    public void save() throws IOException {
        exif.saveAttributes();
    }

    public void saveAttributes() throws IOException {
        exif.saveAttributes();
    }
}
