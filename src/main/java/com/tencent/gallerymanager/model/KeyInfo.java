/*
 * Identifies a key by uniqueKey and version. Name, title and description are not part of equality.
 */
package com.tencent.gallerymanager.model;

public class KeyInfo {

    public String name = "";

    public String title = "";

    public String uniqueKey = "";

    public String description = "";

    public int version = 1;

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        // Two keys are equal only if both uniqueKey, compared null-safely, and version match.
        return
                o instanceof KeyInfo
                        && (null != ((KeyInfo) o).uniqueKey ? ((KeyInfo) o).uniqueKey.equals(uniqueKey) : null == uniqueKey)
                        && version == ((KeyInfo) o).version;
    }

    @Override
    public int hashCode() {
        // Version is left out, so keys that differ only in version share a hash but are not equal.
        return this.uniqueKey == null ? 0 : this.uniqueKey.hashCode();
    }
}
