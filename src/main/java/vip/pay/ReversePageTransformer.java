/*
 * Lets pages slide with the pager unchanged, applying only the base reset and fade.
 */
package vip.pay;

import android.view.View;

public class ReversePageTransformer extends BasePageTransformer {

    @Override
    public boolean isReverseDirection() {
        return true;
    }

    @Override
    protected void transformContent(View view, float position) {
    }
}
