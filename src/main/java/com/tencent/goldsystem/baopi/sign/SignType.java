/*
 * Five sign-in states, with ordinals 0 to 4 in declared order.
 */
package com.tencent.goldsystem.baopi.sign;

public enum SignType {
        TYPE_DEFAULT,
        TYPE_TODAY,
        TYPE_SIGNED,
        TYPE_SIGNED_TODAY,
        TYPE_RESIGN
    }
