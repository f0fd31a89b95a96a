/*
 * STATE_DEFAULT aliases STATE_PENDING, so both equal 2; STATE_READY is 1.
 */
package com.tencent.gallerymanager.ui.main.postcard.constants;

/**
 * 贺卡状态
 */
public interface PostCardStates {
    Integer STATE_PENDING = 2;
    Integer STATE_DEFAULT = STATE_PENDING;
    Integer STATE_READY = 1;
}
