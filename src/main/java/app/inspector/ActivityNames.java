/*
 * Produces the page name used for an activity. If the activity is an instance of a class looked up
 * by name when this class loads, the name is its integer extra "pivid"; otherwise it is the
 * activity's local class name.
 */
package app.inspector;

import android.app.Activity;
import android.content.Intent;

public class ActivityNames {
    /**
     * Stays null if the lookup fails. isInstance then throws inside getActivityName, which catches
     * the exception and falls back to the local class name.
     */
    private static Class activityClass;
    static {
        try {
            activityClass=Class.forName("com.tencent.server.fore.BasePiActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class.forName("uilib.components.QButton");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getActivityName(Activity a) {
        try {
            if (activityClass.isInstance(a)) {
                Intent intent = a.getIntent();
                if (intent != null) {
                    // -1 marks an absent extra. For example, an extra of 42 yields the name "42",
                    // and a missing extra yields the local class name.
                    int id = intent.getIntExtra("pivid", -1);
                    if (id != -1) {
                        return String.valueOf(id);
                    } else {
                        return a.getLocalClassName();
                    }
                }
            } else {
                return a.getLocalClassName();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return a.getLocalClassName();
    }

}
