/*
 * Three push levels with ordinals 0 to 2: LOW, MIDDLE, HIGH.
 */
package com.tencent.push.data;

public enum PushLevel {
    LOW,
    MIDDLE,
    HIGH
}
