/*
 * Plain holder for one permission row; PermissionAdapter shows the done status when visible is
 * true.
 */
package com.tencent.gallerymanager.monitor.albumlock.ui.model;

public class PermissionRequestItem {
    public String title;
    public String subtitle;
    public int order;
    public boolean visible;

    public PermissionRequestItem(String _t, String _s, int _o, boolean _v) {
        this.title = _t;
        this.subtitle = _s;
        this.order = _o;
        this.visible = _v;
    }
}
