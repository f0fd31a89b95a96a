package app.inspector;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记录已挂上监听的View（弱引用），用于导出xpath
 */
class ViewRegistry {

    private static final List<WeakReference<View>> views = new ArrayList<>();

    static synchronized void add(View v) {
        Iterator<WeakReference<View>> it = views.iterator();
        while (it.hasNext()) {
            View old = it.next().get();
            if (old == null) {
                it.remove();
            } else if (old == v) {
                return;
            }
        }
        views.add(new WeakReference<>(v));
    }

    static synchronized void clear() {
        views.clear();
    }

    static synchronized List<View> getViews() {
        List<View> list = new ArrayList<>();
        for (WeakReference<View> ref : views) {
            View v = ref.get();
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }
}
