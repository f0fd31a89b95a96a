/*
 * Mutable holder for one pie slice as filled by PieChartUtil.buildSegments. It carries the source
 * count and score, a name, a percentage and its label, a sweep in degrees, and a start and end
 * colour chosen by sorted index.
 */
package com.tencent.gallerymanager.ui.main.yearreport.pieGraph;

public class PieSegment {
    /**
     * Stays -1 until buildSegments reaches the non-empty path and assigns the sorted position.
     */
    private int index = -1;
    private double value = 0.0D;
    /**
     * Holds the group's score; buildSegments passes it through unchanged, and colours come from
     * index instead.
     */
    private int type = -1;
    private String name = "";
    private int startColor = 0;
    private int endColor = 0;
    private int iconResId = -1;
    /**
     * NaN until setStartAngle is called; buildSegments sets sweep but never a start angle.
     */
    private float startAngle = Float.NaN;
    private float sweep = 0.0F;
    /**
     * Fraction of the total, between 0 and 1 for non-negative counts, unlike the rounded
     * whole-number label in percentText.
     */
    private float percentage = 0.0F;
    private String percentText = "";

    public PieSegment() {
    }

    public int getEndColor() {
        return this.endColor;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public String getName() {
        return this.name;
    }

    public String getPercentText() {
        return this.percentText;
    }

    public float getStartAngle() {
        return this.startAngle;
    }

    public int getStartColor() {
        return this.startColor;
    }

    public float getSweep() {
        return this.sweep;
    }

    public double getValue() {
        return this.value;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentText(String percentText) {
        this.percentText = percentText;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setSweep(float sweep) {
        this.sweep = sweep;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String toString() {
        return "PieSegment{index=" + this.index + ", value=" + this.value + ", type=" + this.type + ", name=\'" + this.name + '\'' + ", startColor=" + this.startColor + ", endColor=" + this.endColor + ", iconResId=" + this.iconResId + ", startAngle=" + this.startAngle + ", sweep=" + this.sweep + ", percentage=" + this.percentage + '}';
    }
}
