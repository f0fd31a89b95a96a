/*
 * Empty type with no fields or methods, referenced by TaskState.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager.task;

public class TaskInfo {

}
