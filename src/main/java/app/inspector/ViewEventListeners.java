package app.inspector;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 挂到View上的各类事件观察者，由各个ListenerProxy在原监听之前回调
 */
public interface ViewEventListeners {

    interface ItemClickObserver {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    interface LongClickObserver {
        boolean onLongClick(View v);
    }

    interface KeyObserver {
        void onKey(View v, int keyCode, KeyEvent event);
    }

    interface TouchObserver {
        boolean onTouch(View v, MotionEvent event);
    }
}
