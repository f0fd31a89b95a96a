package com.tencent.gallerymanager.event;

/**
 * Bus event asking the cloud photo screens to refresh what they show (BackupPhotoActivity listens for it).
 */
public class RefreshEvent {
}
