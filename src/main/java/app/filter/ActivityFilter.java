/*
 * Declares one check that decides, for each Activity, whether it should be intercepted.
 */
package app.filter;

import android.app.Activity;

/**
 * Activity 过滤器接口
 *
 */
public interface ActivityFilter {
    boolean shouldIntercept(Activity activity);
}
