package com.tencent.gallerymanager.service.smartchoice.core.controller;

import com.tencent.gallerymanager.bean.AlbumCardInfo;

import java.util.ArrayList;

/**
 * Told by the SmartChoiceController when a scan has stored its cards (on the scan's thread).
 */
public interface SmartChoiceCallback {
    /** newCards: the cards this scan offered for the first time. */
    void onScanFinished(String action, ArrayList<AlbumCardInfo> newCards);
}
