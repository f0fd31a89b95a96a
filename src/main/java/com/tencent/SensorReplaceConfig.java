/*
 * Replaces the shown SensorManager registration calls with methods that never pass their arguments
 * on. Both registerDynamicSensorCallback forms return without action, and every registerListener
 * and requestTriggerSensor form returns false. On the platform, false means the listener or
 * trigger was not registered, so callers see a refused registration and receive no sensor events
 * through these calls. Each method takes the SensorManager receiver first, followed by the
 * original arguments. All share one Ignore list naming this class, DeviceInfoUtil and the
 * com/tencent/ams/ and com/qq/e/ prefixes.
 */
package com.tencent;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.os.Handler;

import androidx.annotation.Keep;

import com.tencent.sensitive.base.Ignore;
import com.tencent.sensitive.base.TargetClass;
import com.tencent.sensitive.base.TargetMethod;

@Keep
public class SensorReplaceConfig {
    /**
     * Nothing is registered, so the callback's connect and disconnect methods are never invoked
     * from here. Callers get no failure signal, since the method is void.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerDynamicSensorCallback")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static void registerDynamicSensorCallback(
            SensorManager sensorManager, SensorManager.DynamicSensorCallback callback) {
        return;
    }

    /**
     * The Handler overload drops the handler along with the callback, just like the overload
     * above.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerDynamicSensorCallback")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static void registerDynamicSensorCallback(
            SensorManager sensorManager, SensorManager.DynamicSensorCallback callback,
            Handler handler) {
        return;
    }


    /**
     * With the legacy SensorListener API, false tells the caller that the requested sensor bitmask
     * was not enabled.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerListener")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean registerListener(
            SensorManager sensorManager, SensorListener sensorListener, int sensor) {
        return false;
    }

    /**
     * The rate argument is dropped as well, and the result is the same refused registration.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerListener")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean registerListener2(
            SensorManager sensorManager, SensorListener sensorListener, int sensors, int rate) {
        return false;
    }

    /**
     * The platform also returns false here when a sensor is unavailable, so callers treat this
     * like a device without that sensor.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerListener")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean registerListener3(
            SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rate) {
        return false;
    }

    /**
     * The batching arguments samplingPeriodUs and maxReportLatencyUs are dropped along with the
     * listener.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerListener")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean registerListener4(
            SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs,
            int maxReportLatencyUs) {
        return false;
    }

    /**
     * The Handler is ignored, so no delivery thread is ever used.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerListener")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean registerListener5(
            SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int rate,
            Handler handler) {
        return false;
    }

    /**
     * The batching and Handler arguments are all dropped, and the result is the same false as the
     * other overloads.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("registerListener")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean registerListener6(
            SensorManager sensorManager, SensorEventListener listener, Sensor sensor, int samplingPeriodUs,
            int maxReportLatencyUs, Handler handler) {
        return false;
    }

    /**
     * false reports that the trigger was not requested, so onTrigger never fires and there is no
     * request for cancelTriggerSensor to cancel.
     */
    @TargetClass("android.hardware.SensorManager")
    @TargetMethod("requestTriggerSensor")
    @Ignore(value = {
            "android/",
            "androidx/",
            "kotlin/",
            "com.tencent.gallerymanager.net.device.DeviceInfoUtil.class",
            "com.tencent.SensorReplaceConfig.class",
            "com/tencent/ams/",
            "com/qq/e/",
    })
    public static boolean requestTriggerSensor(
            SensorManager sensorManager, TriggerEventListener listener, Sensor sensor) {
        return false;
    }

}
