package com.tencent.gallerymanager.util;

import android.text.TextUtils;

/**
 * 数字操作
 */
public class NumberUtils {

    /**
     * int转换，失败返回提供的默认值
     */
    public static int parseIntOrDefault(String value, int def) {
        // Null, empty or unparsable input returns def.
        int id = def;
        if (!TextUtils.isEmpty(value)) {
            try {
                id = Integer.parseInt(value);
            } catch (Throwable th) {
                id = def;
            }
        }
        return id;
    }

    /**
     * query random distinct int values
     *
     * @param from   low value
     * @param to     high value
     * @param length result length
     * @return array of distinct int values in desired range
     */
    public static int[] randomDistinctInts(int from, int to, int length) {
        int[] values;
        // Returns null when from > to or when length exceeds the range size. For example, from 1
        // to 5 allows a length of up to 5.
        if (length <= to - from + 1 && to >= from) {// 随机数数量不能超过范围(包含结束值)
            boolean notInIntValues;
            values = new int[length];
            // 列队数组初始化
            for (int iPost = 0; iPost < length; iPost++) {
                // Integer.MIN_VALUE marks an unfilled slot.
                values[iPost] = Integer.MIN_VALUE;
            }

            int iPostTemo;
            // Draws repeat until length distinct values are found, so a length close to the range
            // size takes many draws.
            for (int iPost = 0; iPost < length; ) {//当所有列队填满后，结束循环
                notInIntValues = true;
                // 产生随机数（结束值-起始值+1再加上起始值）
                int iValue = (int) (Math.random() * (to - from + 1)) + from;
                // 判断随机值在IntValues数组中是否已经存在了
                for (iPostTemo = 0; iPostTemo < length; iPostTemo++) {
                    if (iValue == values[iPostTemo]) {
                        notInIntValues = false;
                        break;
                    }
                }
                // 按位加入IntValues数组中
                if (notInIntValues) {
                    iPostTemo = iPost++;
                    values[iPostTemo] = iValue;
                }
            }
        } else {
            values = null;
        }
        return values;
    }

    /**
     * 随机获取范围内float
     *
     * @param lowerBound 以此值为0点起始
     * @param upperBound 以此值为0点结束
     * @return 范围[lowerBound, upperBound]
     */
    public static float randomFloat(float lowerBound, float upperBound) {
        float result;
        // The result keeps its fractional part. For example, bounds 1.0
        // and 2.0 give a value from 1.0 to 2.0.
        result = (float) ((Math.random() * (upperBound - lowerBound)) + lowerBound);
        return result;
    }

    /**
     * 随机获取范围内int
     *
     * @param lowerBound 以此值为0点起始
     * @param upperBound 以此值为0点结束
     * @return 范围[lowerBound, upperBound]
     */
    public static int randomInt(int lowerBound, int upperBound) {

        int value = (int) Math.round(Math.random() * (upperBound - lowerBound) + lowerBound);
        // Rounding can land on either bound. The clamp keeps the result inside [lowerBound,
        // upperBound].
        return Math.max(lowerBound, Math.min(upperBound, value));
    }

    /**
     * 随机获取范围内long
     *
     * @param lowerBound 以此值为0点起始
     * @param upperBound 以此值为0点结束
     * @return 范围[lowerBound, upperBound]
     */
    public static long randomLong(long lowerBound, long upperBound) {
        long result;
        // The value passes through a double, so very large bounds lose precision.
        result = Math.round((Math.random() * (upperBound - lowerBound)) + lowerBound);
        return result;
    }

    /**
     * 给定一个数示例，获得此数按提供角度旋转后的坐标偏移量
     * 即已知某数示例的坐标
     *
     * @param offsetX     某数示例的坐标
     * @param offsetY     某数示例的坐标
     * @param clockAngle  旋转角度
     * @param needNomlize 是否需要等比例
     * @param diameter    直径
     * @return double[0]:x, double[1]:y；不需要等比例时为0
     */
    public static double[] rotateOffset(int offsetX, int offsetY, double clockAngle, boolean needNomlize, double diameter) {
        // Rotates (offsetX, offsetY) by clockAngle in radians. With needNomlize the vector is
        // scaled to length diameter: (3, 4) at angle 0 gives (0.6, 0.8) times diameter, and a zero
        // offset gives NaN. Without it the result stays (0, 0).
        double[] rs = new double[2];
        // 顺时针旋转顶点
        double fakeX = offsetX * Math.cos(clockAngle) - offsetY * Math.sin(clockAngle);
        double fakeY = offsetX * Math.sin(clockAngle) + offsetY * Math.cos(clockAngle);
        if (needNomlize) {
            // 顶点坐标等比转化
            double k = Math.sqrt(fakeX * fakeX + fakeY * fakeY);
            rs[0] = fakeX / k * diameter;
            rs[1] = fakeY / k * diameter;
        }
        return rs;
    }
}
