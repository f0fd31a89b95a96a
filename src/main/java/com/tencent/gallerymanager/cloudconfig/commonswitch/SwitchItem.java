/*
 * Pairs a switch name with its on/off value, taken from the JSON "name" and "value" fields.
 */
package com.tencent.gallerymanager.cloudconfig.commonswitch;

public class SwitchItem {
    public boolean enabled;
    public String name;

    public SwitchItem(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
