package com.tencent.gallerymanager.ui.dialog.Base;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tracks open dialogs per activity class so they can be dismissed together. All state is static,
 * so one registry is shared by every instance of a given activity class. BaseDialog registers
 * itself here on show and leaves on dismiss; DialogManager's static methods of the same names
 * forward here (this class is apart from DialogManager so that the dialogs don't depend on
 * DialogManager's builder, which in turn builds every dialog).
 */
public final class DialogRegistry {

    private DialogRegistry() {
    }

    /**
     * Maps an activity class to the dialogs registered for it. A key exists only between the first
     * addDialog for that class and the next dismissDialog for it.
     */
    static HashMap<Class<? extends Activity>, ArrayList<Dialog>> dialogsByActivity = new HashMap<>();


    /**
     * Dismisses every registered dialog for the class and drops the class's entry. Does nothing if
     * the class has no entry.
     */
    static public void dismissDialog(Class<? extends Activity> activityClass) {
        String logStr = "dismissDialog:" + activityClass;
        ArrayList<Dialog> dialogs = dialogsByActivity.get(activityClass);
        if (dialogs == null) {
            return;
        }

        logStr = "list mSize = " + dialogs.size();

        for (Iterator<Dialog> it = dialogs.iterator(); it.hasNext(); ) {
            Dialog dlg = it.next();
            if (dlg == null) {
                continue;
            }

            // The dismiss listener is cleared first, so a dialog's own dismiss callback does not
            // run for this forced dismissal.
            if (dlg.isShowing()) {
                dlg.setOnDismissListener(null);
                dlg.dismiss();
            }
            // Entries that are no longer showing are removed too, so the list is always empty once
            // the loop ends.
            it.remove();
        }
        // Removing the key means the next addDialog for this class starts a new list.
        dialogsByActivity.remove(activityClass);
    }


    /**
     * Removes the first entry equal to the dialog. Does nothing if the class was never registered.
     * If a dialog was added twice, one copy stays after a single call.
     */
    static synchronized public void removeDialog(Class<? extends Activity> activityClass, Dialog dialog) {
        ArrayList<Dialog> list = dialogsByActivity.get(activityClass);
        if (list != null) {
            list.remove(dialog);
        }
    }

    /**
     * Appends the dialog without checking for duplicates or null. Null entries are later skipped
     * by dismissDialog.
     */
    static synchronized public void addDialog(Class<? extends Activity> activityClass, Dialog dialog) {
        ArrayList<Dialog> list = dialogsByActivity.get(activityClass);
        if (list == null) {
            // Capacity 2 because an activity usually holds only a few dialogs. The list still
            // grows past that if needed.
            list = new ArrayList<>(2);
            list.add(dialog);
            dialogsByActivity.put(activityClass, list);
        } else {
            list.add(dialog);
        }
    }

    static synchronized public boolean hasShowingDialog(Class<? extends Activity> activityClass) {
        ArrayList<Dialog> list = dialogsByActivity.get(activityClass);
        if (list != null) {
            for (Dialog dlg : list) {
                if (dlg != null && dlg.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }
}
