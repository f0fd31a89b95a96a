/*
 * Pairs a label, fixed at construction, with a checked flag that can be changed.
 */
package com.tencent.gallerymanager.model;

public class NamedToggle {

    private String label;

    private boolean checked;

    public NamedToggle(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
