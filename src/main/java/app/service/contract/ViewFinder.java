/*
 * Declares a lookup that returns a View for a view hash code and view id.
 */
package app.service.contract;

import android.view.View;

/**
 * 读取当前view树
 */
public interface ViewFinder {

    View findView(int viewHashCode, int viewId);
}
