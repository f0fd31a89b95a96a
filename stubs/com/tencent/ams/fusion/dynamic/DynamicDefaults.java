// Stand-in for the AMS fusion splash SDK's built-in template values (com.tencent.ams.fusion.dynamic.DynamicDefaults): none are shipped here, so each is empty.
package com.tencent.ams.fusion.dynamic;

class DynamicDefaults {
    static String getDefaultTemplateId() {
        return "";
    }

    static String getDefaultAdInfo() {
        return "";
    }

    static String getDefaultJfp() {
        return "";
    }

    static String getDefaultTap() {
        return "";
    }
}
