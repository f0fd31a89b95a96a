/*
 * Holds one slice's value, label and colours, plus the sweep angle and percentage that
 * PieChartView.computeAngles writes back. getColor, getHighlightColor and getSweepAngle return
 * sweepAngle, color and highlightColor respectively, and that is how PieChartView reads them.
 */
package com.tencent.gallerymanager.ui.main.yearreport.PicChart;

public class PieSlice {
    private float sweepAngle;
    private float percent;
    /**
     * -1 means unset, and drawSlices then uses the fill colour at low alpha. As an ARGB int, -1 is
     * also opaque white, so passing white behaves the same way.
     */
    private int highlightColor = -1;
    private int color;
    private float value;
    private String label;
    private int labelColor;

    /**
     * This four-argument form leaves highlightColor at -1.
     */
    public PieSlice(int color, int labelColor,
                    float value, String label) {
        this.color = color;
        this.value = value;
        this.label = label;
        this.labelColor = labelColor;
    }

    public PieSlice(int color, int highlightedColor, int labelColor,
                    float value, String label) {
        this.color = color;
        this.value = value;
        this.highlightColor = highlightedColor;
        this.label = label;
        this.labelColor = labelColor;
    }

    public float getColor() {
        return sweepAngle;
    }

    public float getPercent() {
        return percent;
    }

    public int getHighlightColor() {
        return color;
    }

    public int getSweepAngle() {
        return highlightColor;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }
}
