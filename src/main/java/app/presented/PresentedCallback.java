/*
 * Extends BaseCallback with one method that reports a selected index.
 */
package app.presented;

import vip.pay.core.BaseCallback;

public interface PresentedCallback extends BaseCallback {
    void onSelected(int index);
}
