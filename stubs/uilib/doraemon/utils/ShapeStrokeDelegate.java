// Stand-in for the Doraemon animation SDK's stroke colour callback (uilib.doraemon.utils.ShapeStrokeDelegate).
package uilib.doraemon.utils;

public interface ShapeStrokeDelegate {
    int getStrokeColor(String name, int defaultColor);
}
