/*
 * Holds one music entry for a list together with its title and checked, playing and
 * download-failed states; equality and hash come from the wrapped musicInfo alone.
 */
package com.tencent.gallerymanager.model;

public class MomentMusicWrapper {
    public String title;
    public MomentMusicInfo musicInfo;
    public boolean checked = false;
    public boolean playing = false;
    public boolean downloadFailed = false;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof MomentMusicWrapper) {
            MomentMusicWrapper other = (MomentMusicWrapper) obj;
            // With musicInfo on both sides, wrappers are equal by it whatever their title or
            // flags; otherwise only the same object is equal.
            if (musicInfo != null && other.musicInfo != null) {
                return musicInfo.equals(other.musicInfo);
            } else {
                return super.equals(obj);
            }
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Agrees with equals: wrappers equal by musicInfo share its hash, and a null musicInfo
        // gives 0.
        return musicInfo == null ? 0 : musicInfo.hashCode();
    }
}
