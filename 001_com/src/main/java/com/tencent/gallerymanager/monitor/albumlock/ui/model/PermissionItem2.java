package com.tencent.gallerymanager.monitor.albumlock.ui.model;

/**
 * When visible is true, PermissionAdapter shows the done status instead of the action button.
 */
public class PermissionItem2 {
    public String title;
    public String subtitle;
    public int order;
    public boolean visible;

    public PermissionItem2(String _t, String _s, int _o, boolean _v) {
        this.title = _t;
        this.subtitle = _s;
        this.order = _o;
        this.visible = _v;
    }
}
