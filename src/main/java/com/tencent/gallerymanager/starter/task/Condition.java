/*
 * A single check that a task's condition is currently satisfied.
 */
package com.tencent.gallerymanager.starter.task;

public interface Condition {
    boolean isMet();
}
