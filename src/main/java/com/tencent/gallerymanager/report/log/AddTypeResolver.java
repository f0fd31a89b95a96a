/*
 * Picks TYPE_ADD_UP_COUNT for a non-null record whose param values are null or empty, and
 * TYPE_ADD_EVERY_ONE otherwise, a null record included.
 */
package com.tencent.gallerymanager.report.log;

import android.text.TextUtils;

public class AddTypeResolver {

    public static AddType resolveAddType(SoftUseInfo info) {
        AddType type = AddType.TYPE_ADD_EVERY_ONE;
        if (null != info && TextUtils.isEmpty(info.getParamValues())) {
            type = AddType.TYPE_ADD_UP_COUNT;
        }
        return type;
    }

    public enum AddType {
        TYPE_ADD_EVERY_ONE,
        TYPE_ADD_UP_COUNT,
    }
}
