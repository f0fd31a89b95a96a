package com.tencent.gallerymanager.datareport.featureupload.realize;

/**
 * Parameter text of a feature report: the values joined with ';'; an action inside it joins its
 * values with ','. null values are written as empty.
 */
public final class ReportParamBuilder {
    private ReportParamBuilder() {
    }

    public static String build(Object... values) {
        return join(";", values);
    }

    public static String buildAction(Object... values) {
        return join(",", values);
    }

    private static String join(String sep, Object... values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            if (values[i] != null) {
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }
}
