/*
 * Decides whether a template can be used. It must be non-null, its version must equal one of two
 * supported constants, and its face mode must equal one of three supported constants.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import com.tencent.gallerymanager.ui.main.moment.model.TemplateConfigItem;

public class TemplateValidator {

    private static final int[] SUPPORTED_VERSIONS = new int[]{TemplateConfigItem.TYPE_LONG_TWO, TemplateConfigItem.VERSION_THREE};
    private static final int[] SUPPORTED_FACE_MODES = new int[]{
            TemplateConfigItem.FACE_MODE_DEFAULT,
            TemplateConfigItem.FACE_MODE_NECESSARY, TemplateConfigItem.FACE_MODE_OPTIONAL};

    public static boolean isSupported(TemplateConfigItem templateItem) {
        if (templateItem == null) {
            return false;
        }
        boolean versionSupported = false;
        // Version is checked first, and an unsupported version returns false without looking at
        // the face mode.
        for (int version : SUPPORTED_VERSIONS) {
            if (templateItem.version == version) {
                versionSupported = true;
                break;
            }
        }
        if (!versionSupported) {
            return false;
        }
        for (int faceMode : SUPPORTED_FACE_MODES) {
            if (templateItem.faceMode == faceMode) {
                return true;
            }
        }
        return false;
    }

}
