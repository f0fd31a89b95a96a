package com.tencent.gallerymanager.model;

/**
 * Identifies a file by numeric id and case-insensitive name, along with display state such as
 * selection, visibility and sort position.
 */
public class FileKey {
    public String filePath;
    public String fileName;
    public String thumbPath;
    public boolean selected = false;
    public boolean visible = true;//true，可以看到得；false，看不到得
    public int sortIndex;
    public int sourceType;
    public int fileId = -1;

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        // Names match ignoring case, so "A.jpg" and "a.JPG" with the same id are equal.
        return this.fileId == ((FileKey) o).fileId && this.fileName.equalsIgnoreCase(((FileKey) o).fileName);
    }

    @Override
    public int hashCode() {
        int fileIdInt = this.fileId << 8;
        int fNameHashCode = 0;
        // Each code point goes through upper then lower case, so names that differ only in case
        // hash the same, as equals needs.
        for (int i = 0; i < this.fileName.length(); ) {
            int cp = this.fileName.codePointAt(i);
            fNameHashCode = 31 * fNameHashCode + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        fNameHashCode &= 0x11111111;

        return fileIdInt | fNameHashCode;
    }
}
