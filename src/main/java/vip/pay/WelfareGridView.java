package vip.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Item grid of one welfare page. It lays out all its rows (no scrolling of its own), so the page
 * that holds it in the welfare pager takes the grid's full height.
 */
public class WelfareGridView extends GridView {

    public WelfareGridView(Context context) {
        super(context);
    }

    public WelfareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
