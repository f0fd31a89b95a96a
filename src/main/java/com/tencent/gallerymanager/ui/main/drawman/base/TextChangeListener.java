/*
 * Receives the edited text lines and the end of a text edit.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

import java.util.List;

public interface TextChangeListener {

    void onTextsChanged(List<String> texts);


    void onEditFinish();
}
