/*
 * Builds a text path for a view by climbing its parents. Each step puts "-Name[index]" in front of
 * the path so far. The climb stops at the content view or at the window's root, and that view's
 * bare name starts the path. Indexes are the adapter position inside AdapterView parents and the
 * child order elsewhere.
 */
package app.inspector;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * 路径规划工具
 *
 */
public class ViewPathUtils {

    /**
     * Uses the simple class name, so same-named classes from different packages give the same
     * segment; null gives an empty string.
     */
    private static String getViewName(View v) {
        if (v == null) {
            return "";
        }
        return v.getClass().getSimpleName();
    }

    /**
     * Returns the adapter position when the parent is an AdapterView that knows the view, else the
     * child index. A view not found among the children gives 0, the same as the first child.
     */
    public static int getViewIndex(ViewGroup parent, View view) {
        int rst = 0;
        // -1 means the parent is not an AdapterView, or the AdapterView has no position for this
        // view.
        int position = getAdapterPosition(parent, view);
        if (position != -1) {
            return position;
        } else {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                if (view == child) {
                    rst = i;
                    break;
                }
            }
            return rst;
        }

    }

    public static int getAdapterPosition(ViewGroup parent, View view) {
        if (parent instanceof AdapterView<?>) {
            // 兼容了ListView，GridView，Spinner
            return ((AdapterView<?>) parent).getPositionForView(view);
        }
        return -1;
    }

    /**
     * Example: for a TextView at child 2 of a LinearLayout at child 0 of a content FrameLayout,
     * the loop builds "-TextView[2]", then "-LinearLayout[0]-TextView[2]", then stops at the
     * content view, giving "FrameLayout-LinearLayout[0]-TextView[2]".
     */
    public static String getViewPath(View view) {
        if (view == null) {
            return "";
        }

        StringBuffer fullpath = new StringBuffer();
        try {

            while (view.getParent() != null) {
                // Stopping at the content view (id android.R.id.content) leaves the window decor
                // above it out of the path.
                if ((view instanceof View) && (view.getId() == android.R.id.content)) {
                    StringBuffer tmp = new StringBuffer(getViewName(view));
                    tmp.append(fullpath);
                    fullpath = tmp;
                    return fullpath.toString();
                }
                // A parent that is the window root object rather than a View ends the walk before
                // the ViewGroup cast below.
                if (view.getParent().getClass().getSimpleName().equals("ViewRootImpl")) {
                    StringBuffer tmp = new StringBuffer(getViewName(view));
                    tmp.append(fullpath);
                    fullpath = tmp;
                    return fullpath.toString();
                }
                // Also matches any parent class whose simple name merely ends with ViewRootImpl.
                if (view.getParent().getClass().getSimpleName().matches("^.*?ViewRootImpl$")) {
                    StringBuffer tmp = new StringBuffer(getViewName(view));
                    tmp.append(fullpath);
                    fullpath = tmp;
                    DebugLog.d("VisualAnalysisHelper", fullpath.toString());

                    return fullpath.toString();
                }
                StringBuffer tmp = new StringBuffer("-");

                tmp.append(getViewName(view));
                // If the parent is not a ViewGroup the cast throws, and the catch then returns the
                // path built so far.
                tmp.append(new StringBuilder().append("[").append(getViewIndex((ViewGroup) view.getParent(), view)).append("]").toString());
                tmp.append(fullpath);
                fullpath = tmp;
                view = (View) view.getParent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the walk hits a view with no parent, or after an exception; the result is
        // the segments gathered so far, each starting with "-".
        return fullpath.toString();

    }

}
