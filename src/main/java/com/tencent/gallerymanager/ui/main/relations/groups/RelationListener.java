/*
 * Callback that reports a change of the selected tab index.
 */
package com.tencent.gallerymanager.ui.main.relations.groups;

public interface RelationListener {

    void onIndexChanged(int tabIndex);
}
