package app.inspector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 给页面里的View挂上事件代理（点击、长按、按键、触摸），原有监听仍然会被调用
 */
public class ViewHooker {

    static final String TAG = "ViewHooker";

    public interface RootViewCallback {
        void onRootView(View v);
    }

    /**
     * 编辑模式下处理触摸事件，返回true表示事件已被消费
     */
    public interface Editor {
        boolean handleTouch(View v, MotionEvent event);
    }

    boolean editMode;
    Editor editor;
    private volatile boolean active = true;
    private final ViewListenerConfig config;
    private final List<WeakReference<View>> roots = new ArrayList<>();

    public ViewHooker(Context context) {
        config = ViewListenerConfig.create(new ViewListenerConfig.Builder()
                .setItemClickListener(new NoOpItemClickListener(this))
                .setLongClickListener(new NoOpLongClickListener(this))
                .setKeyListener(new NoOpKeyListener(this))
                .setTouchListener(new TouchEventHandler(this)));
        ViewHookRegistry.register(context, new ViewHookCallback(this, context));
    }

    void setActive(boolean active) {
        this.active = active;
        if (active) {
            applyHooks();
        }
    }

    void hookViewTree(View root) {
        synchronized (roots) {
            Iterator<WeakReference<View>> it = roots.iterator();
            while (it.hasNext()) {
                View v = it.next().get();
                if (v == null) {
                    it.remove();
                } else if (v == root) {
                    return;
                }
            }
            roots.add(new WeakReference<>(root));
        }
        root.post(new ViewTreeHookTask(this, root));
    }

    void applyHooks() {
        if (!active) {
            return;
        }
        List<View> list = new ArrayList<>();
        synchronized (roots) {
            for (WeakReference<View> ref : roots) {
                View v = ref.get();
                if (v != null) {
                    list.add(v);
                }
            }
        }
        for (View root : list) {
            hookTree(root);
        }
    }

    private void hookTree(View v) {
        if (v == null) {
            return;
        }
        hookView(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookTree(group.getChildAt(i));
            }
        }
    }

    private void hookView(View v) {
        try {
            if (v instanceof AdapterView) {
                AdapterView<?> adapterView = (AdapterView<?>) v;
                AdapterView.OnItemClickListener itemClick = adapterView.getOnItemClickListener();
                if (itemClick != null && !(itemClick instanceof ItemClickProxy)) {
                    adapterView.setOnItemClickListener(new ItemClickProxy(itemClick, config.itemClickListener));
                }
            }
            Object info = getListenerInfo(v);
            View.OnTouchListener touch = (View.OnTouchListener) getListener(info, "mOnTouchListener");
            if (!(touch instanceof TouchListenerProxy)) {
                v.setOnTouchListener(new TouchListenerProxy(touch, config.touchListener));
            }
            View.OnLongClickListener longClick = (View.OnLongClickListener) getListener(info, "mOnLongClickListener");
            if (longClick != null && !(longClick instanceof LongClickProxy)) {
                v.setOnLongClickListener(new LongClickProxy(longClick, config.longClickListener));
            }
            View.OnKeyListener key = (View.OnKeyListener) getListener(info, "mOnKeyListener");
            if (key != null && !(key instanceof KeyListenerProxy)) {
                v.setOnKeyListener(new KeyListenerProxy(key, config.keyListener));
            }
            ViewRegistry.add(v);
        } catch (Exception e) {
            DebugLog.d(TAG, "hookView failed: " + e);
        }
    }

    private static Object getListenerInfo(View v) throws Exception {
        Field field = View.class.getDeclaredField("mListenerInfo");
        field.setAccessible(true);
        return field.get(v);
    }

    private static Object getListener(Object info, String name) throws Exception {
        if (info == null) {
            return null;
        }
        Field field = info.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(info);
    }
}
