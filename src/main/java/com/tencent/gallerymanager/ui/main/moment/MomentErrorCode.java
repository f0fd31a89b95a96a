package com.tencent.gallerymanager.ui.main.moment;

/**
 * Error codes the moment player hands to its save callbacks.
 */
public final class MomentErrorCode {
    /** The video could not be saved (no template or no music to save with). */
    public static final int SAVE_FAILED = -1;

    private MomentErrorCode() {
    }
}
