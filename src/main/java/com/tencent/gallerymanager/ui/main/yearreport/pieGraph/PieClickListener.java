/*
 * Receives pie selection changes: an event code, the new index, and whether a tap caused the
 * change.
 */
package com.tencent.gallerymanager.ui.main.yearreport.pieGraph;

public interface PieClickListener {
    void onSelectionChanged(int eventCode, int newIndex, boolean byClick);
}
