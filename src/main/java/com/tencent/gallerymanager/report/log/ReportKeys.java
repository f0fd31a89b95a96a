/*
 * Builds the semicolon-separated strings used as report keys and values. Most builders begin with
 * the OS release and the padded build number, and many add the device model and the login account.
 * These are read fresh on each call, so a string reflects the device and account at the moment it
 * is built. Callers pass the variable tail fields, which are appended in argument order unless
 * noted. Only reportDuration sends anything itself, handing its string to ReportFacade under id
 * 82373; every other method just returns the string for the caller to use.
 */
package com.tencent.gallerymanager.report.log;

import android.text.TextUtils;

import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.DeviceInfo2;

import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class ReportKeys {
    /**
     * Layout is release;build;account;name;i, with no device model; a null name is appended by
     * StringBuffer as the text "null".
     */
    public static String buildNamedKey(String name, int i) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount())
                .append(";").append(name).append(";")
                .append(i).toString();
    }

    /**
     * The sample is dropped unless duration is strictly between 0 and 3600000, so zero, negative
     * and too-large values send nothing. Unlike the key builders, the result goes straight to
     * ReportFacade instead of being returned, and a null key becomes the text "null" through
     * String.valueOf.
     */
    public static void reportDuration(String key, int type, long duration) {
        if (duration > 0L && duration < 3600000) {
            ReportFacade.addParamValues(82373, new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                    .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                    .append(DeviceInfo2.getModel()).append(";")
                    .append(String.valueOf(key)).append(";")
                    .append(String.valueOf(type)).append(";")
                    .append(String.valueOf(duration)).toString());
        }
    }

    /**
     * Same layout as buildSimpleKey: release;build;account;i.
     */
    public static String buildKey(int i) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount())
                .append(";").append(i).toString();
    }

    /**
     * Layout is release;build;model;account;i1;i2;i3; buildTripleKey gives the same string without
     * the account.
     */
    public static String buildIdsKey(int i1, int i2, int i3) {
        return new StringBuffer()
                .append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(Integer.toString(i1)).append(";")
                .append(Integer.toString(i2)).append(";")
                .append(Integer.toString(i3)).toString();
    }

    /**
     * Starts with the account rather than device fields: account;touch set tp;vip level;i, each
     * read from AccountInfoManager at call time.
     */
    public static String buildUserKey(int i) {
        return new StringBuffer()
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(AccountInfoManager.getInstance().getTouchSetTp()).append(";")
                .append(AccountInfoManager.getInstance().getVipLevel()).append(";")
                .append(i).toString();
    }

    public static String buildTripleKey(int i1, int i2, int i3) {
        return new StringBuffer()
                .append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(i1).append(";")
                .append(i2).append(";")
                .append(i3).toString();
    }

    /**
     * Both strings fall back to the text "null" when null or empty, and the first is cut to its
     * first 512 characters when it is at least that long. The two are joined with no ';' between
     * them, so ("ab", "cd") ends the key with ";abcd" and ("ab", null) ends it with ";abnull".
     */
    public static String buildTextKey(String s, String s2) {
        String text;
        text = s;
        if (TextUtils.isEmpty(text)) {
            text = "null";
        } else if (text.length() >= 512) {
            text = text.substring(0, 512);
        }
        String other;
        other = s2;
        if (TextUtils.isEmpty(other)) {
            other = "null";
        }
        return DeviceInfoUtil.getBuildRelease() + ";"
                + AppVersionUtil.getBuildNumberPadded() + ";"
                + DeviceInfo2.getModel() + ";"
                + AccountInfoManager.getInstance().getLoginAccount() + ";"
                + text + other;
    }

    /**
     * Layout is release;build;model;account;i1;i2; buildStatusKey and buildFeatureKey produce the
     * same layout.
     */
    public static String buildStatKey(int i1, int i2) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).append(";")
                .append(i2).toString();
    }

    public static String buildStatusKey(int i1, int i2) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).append(";")
                .append(i2).toString();
    }

    /**
     * Same layout as buildStatKey, but the last field is a long, so values beyond int range keep
     * all their digits.
     */
    public static String buildLongKey(int key, long value) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(key).append(";")
                .append(value).toString();
    }

    public static String buildFeatureKey(int i1, int i2) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).append(";")
                .append(i2).toString();
    }

    /**
     * Leaves out the device model, giving release;build;account;i1;i2, the same layout as
     * buildRangeKey.
     */
    public static String buildFeatureUserKey(int i1, int i2) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).append(";")
                .append(i2).toString();
    }

    /**
     * eventName goes last, after i1; a null name appears as "null".
     */
    public static String buildNamedEventKey(int i1, String eventName) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).append(";")
                .append(eventName).toString();
    }

    /**
     * Adds the numeric SDK level after the model, giving release;build;model;sdk;account;i1;sv.
     */
    public static String buildVersionKey(int i1, int sv) {
        return DeviceInfoUtil.getBuildRelease() + ";"
                + AppVersionUtil.getBuildNumberPadded() + ";"
                + DeviceInfo2.getModel() + ";"
                + android.os.Build.VERSION.SDK_INT + ";"
                + AccountInfoManager.getInstance().getLoginAccount() + ";"
                + Integer.toString(i1) + ";"
                + Integer.toString(sv);
    }

    /**
     * Same prefix as buildVersionKey, then sv, i1 and s in argument order, so sv comes before i1
     * here.
     */
    public static String buildVersionedKey(int sv, int i1, String s) {
        return DeviceInfoUtil.getBuildRelease() + ";"
                + AppVersionUtil.getBuildNumberPadded() + ";"
                + DeviceInfo2.getModel() + ";"
                + android.os.Build.VERSION.SDK_INT + ";"
                + AccountInfoManager.getInstance().getLoginAccount() + ";"
                + sv + ";"
                + i1 + ";"
                + s;
    }

    /**
     * 拼接图片列表上报串，每张图片的标签以 [a,b] 的形式依次追加
     */
    public static String buildImageListReport(int i1, boolean b1, int i2, boolean b2, boolean b3, int i3, ArrayList<ImageInfo> infos, long l1, int i4, int i5) {
        // Unlike the key builders, this one starts with the account followed by the build number,
        // and has no OS release or model.
        StringBuffer result = new StringBuffer(AccountInfoManager.getInstance().getLoginAccount());
        result.append(";").append(AppVersionUtil.getBuildNumberPadded());
        // Booleans are written as 1 or 0 so every field stays numeric: i1=2, b1=true, i2=4 appends
        // ";2;1;4".
        result.append(";").append(i1)
                .append(";").append(b1 ? 1 : 0).append(";").append(i2);
        result.append(";").append(b2 ? 1 : 0)
                .append(";").append(b3 ? 1 : 0).append(";").append(i3);
        result.append(";");
        // Each image adds one bracket group with no separator between groups, so tags {3,5} and
        // then an image with no tags give "[3,5][]"; a null or empty list gives a single "[]".
        if (null != infos && infos.size() > 0) {
            for (ImageInfo imageInfo : infos) {
                Iterator<Integer> it = imageInfo.tagIds.iterator();    //图片标签
                if (!it.hasNext()) {
                    result.append("[]");
                } else {
                    result.append('[');
                    // Each tag is written before checking for another, so commas fall only between
                    // tags: {3,5} writes 3, a comma, 5 and then the closing bracket.
                    for (; ; ) {
                        result.append(it.next());
                        if (!it.hasNext()) {
                            result.append(']');
                            break;
                        }
                        result.append(',');
                    }
                }
            }
        } else {
            result.append("[]");
        }
        // The fields l1, i4 and i5 follow the image groups, each after its own ';'.
        result.append(";").append(l1).append(";").append(i4).append(";").append(i5);

        return result.toString();
    }

    public static String buildEventKey(int i1) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).toString();
    }

    /**
     * No device or account prefix: the layout is q5;w5;flag, and a null flag is written as empty,
     * so (1, 2, null) gives "1;2;".
     */
    public static String buildCompactKey(int q5, int w5, String flag) {
        if (flag == null) {
            flag = "";
        }
        return new StringBuffer().append(q5).append(";")
                .append(w5).append(";")
                .append(flag).toString();
    }

    public static String buildEventIdKey(int i1) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).toString();
    }

    /**
     * The flag is written as 1 or 0, and the login account is appended both before i and at the
     * end.
     */
    public static String buildFlagKey(int i, boolean flag) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i).append(";")
                .append(flag ? 1 : 0).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).toString();
    }

    /**
     * The bare prefix release;build;model;account with no trailing separator; buildEventKey,
     * buildEventIdKey and buildBaseEventKey add ';' and one int to this same prefix.
     */
    public static String buildBaseKey() {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).toString();
    }

    public static String buildBaseEventKey(int i1) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).toString();
    }

    /**
     * An isSuccess of exactly 0 appends major, minor, desc, extra and result; any other value
     * appends only cause. So isSuccess=1 with cause "io" gives release;build;model;1;io, while
     * isSuccess=0 adds five fields and ignores cause. Null strings appear as "null".
     */
    public static String buildResultKey(int isSuccess, final String major, final String minor, final String desc, final String extra, int result, final String cause) {
        final StringBuffer resultKey = new StringBuffer();
        resultKey.append(DeviceInfoUtil.getBuildRelease());
        resultKey.append(";").append(AppVersionUtil.getBuildNumberPadded());
        resultKey.append(";").append(DeviceInfo2.getModel());
        resultKey.append(";").append(isSuccess);
        if (isSuccess == 0) {
            resultKey.append(";").append(major);
            resultKey.append(";").append(minor);
            resultKey.append(";").append(desc);
            resultKey.append(";").append(extra);
            resultKey.append(";").append(result);
        } else {
            resultKey.append(";").append(cause);
        }

        return resultKey.toString();
    }

    public static String buildSimpleKey(int i) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount())
                .append(";").append(i).toString();
    }


    /**
     * Layout is release;build;account;i1;i2;i3, without the model that buildIdsKey includes.
     */
    public static String buildTripleUserKey(int i1, int i2, int i3) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(i1).append(";")
                .append(i2).append(";")
                .append(i3).toString();
    }

    /**
     * Puts i1 before the account rather than after it: release;build;model;i1;account;l1.
     */
    public static String buildTimedKey(int i1, long l1) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(DeviceInfo2.getModel()).append(";")
                .append(Integer.toString(i1)).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(l1).toString();
    }

    public static String buildRangeKey(int key1, int key2) {
        return new StringBuffer().append(DeviceInfoUtil.getBuildRelease()).append(";")
                .append(AppVersionUtil.getBuildNumberPadded()).append(";")
                .append(AccountInfoManager.getInstance().getLoginAccount()).append(";")
                .append(key1).append(";")
                .append(key2).toString();
    }

    /**
     * Only the three ints with no prefix, so (1, 2, 3) gives "1;2;3".
     */
    public static String buildIdTripleKey(int i1, int i2, int i3) {
        return Integer.toString(i1) + ";"
                + Integer.toString(i2) + ";"
                + Integer.toString(i3);
    }


}
