// Stand-in for the UI framework's notch info: whether the screen has a cutout and where.
package common.ui.notch.model;

import android.graphics.Rect;

import java.util.List;

public class NotchInfo {
    public boolean hasNotch;
    public List<Rect> notchRects;
}
