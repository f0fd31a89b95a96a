/*
 * Measures how long a page stays in front and reports it through a ReportListener. A stay starts
 * when an activity resumes, through the lifecycle callbacks that register installs, or when
 * startPage names a page. It ends on the next pause or startPage, which turn the elapsed
 * milliseconds into whole seconds for reportStay. reportStay picks a label, drops excluded pages
 * and durations outside 1 to the maximum, and sends one string under command 265197. Both timing
 * paths share mResumeTime and mCurrentPageName, and getInstance hands out one instance.
 */
package app.report.pagestay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.report.callback.ReportListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 页面停留时长上报工具类
 */
public class PageStayReporter {

    /**
     * Last resumed activity, held softly so it can be collected; startPage reads it when ending a
     * stay.
     */
    private SoftReference<Activity> mResume = null;
    private Context mContext;
    private ReportListener mReporter;
    private Application.ActivityLifecycleCallbacks mActivityLifecycle;
    /**
     * Start of the current stay in epoch milliseconds; 0 means no stay is open, so a pause or
     * startPage with nothing open reports nothing.
     */
    private long mResumeTime;
    private PageInfoProvider pageInfoProvider;
    /**
     * Built lazily on the first report made after a provider is set, then reused as is.
     */
    private Set<String> mExcludeClassName = null;

    // 当前页面名称
    private String mCurrentPageName = null;
    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static PageStayReporter INSTANCE = null;

    // 最大页面停留上报时长（秒）
    private static long MAX_STAY_DURATION_SEC = 60 * 60L;


    private PageStayReporter(Context context, ReportListener reporter) {
        mContext = context;
        mReporter = reporter;
        // A null reporter fails construction here, so reportStay can call mReporter without a
        // check.
        if(mReporter == null) throw new RuntimeException("Reporter can't be null");
        // 页面生命周期监听
        mActivityLifecycle = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPaused(Activity activity) {
                // Skips pauses with no open stay, for example one already closed by startPage.
                if(mResumeTime > 0) {
                    long ms = System.currentTimeMillis() - mResumeTime;
                    mResumeTime = 0;
                    // Example: a pause 2500 ms after resume reports 2 seconds, labelled by
                    // mCurrentPageName when startPage set one.
                    reportStay(activity, (ms / 1000), mCurrentPageName);
                    mCurrentPageName = null;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Restarts the clock but keeps mCurrentPageName, so a name from startPage still
                // labels the stay that ends at the next pause.
                mResume = new SoftReference<>(activity);
                mResumeTime = System.currentTimeMillis();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    private void reportStay(Activity activity, long duration, String pageName) {
        // Stays under one second arrive here as 0 and are dropped; with the default maximum of
        // 3600, a 3601-second stay is dropped as well.
        if(duration <= 0 || duration > MAX_STAY_DURATION_SEC) return;
        
        String activityClass = pageName;
        // Without a page name the label falls back to the activity's class name, or to the
        // provider's page code when that is not -9999; for example, code 12 gives the label "12".
        if(TextUtils.isEmpty(activityClass)) {
            if (activity != null) {
                activityClass = activity.getComponentName().getClassName();
                if (pageInfoProvider != null) {
                    int code = pageInfoProvider.getPageCode(activity);
                    if(code != -9999) {
                        activityClass = String.valueOf(code);
                    }
                }
            } else return;
        }
        if(TextUtils.isEmpty(activityClass)) return;
        
        // No page is excluded until a provider is set, since the set stays null before that.
        if(mExcludeClassName == null && pageInfoProvider != null) {
            mExcludeClassName = new HashSet<>();
            List<String> list = pageInfoProvider.getExcludedPages();
            if(list != null) mExcludeClassName.addAll(list);
        }
        // Matched against the final label, so excluded pages must be listed as the names, codes or
        // class names that appear here.
        if (mExcludeClassName != null && mExcludeClassName.contains(activityClass)) return;

        // 上报格式：1;停留秒数;页面标识
        String dataStay = "1;" + duration + ";" + activityClass;
        ArrayList<String> data = new ArrayList<>();
        data.add(dataStay);

        // Example: a 42-second stay on page code 12 sends the list ["1;42;12"].
        mReporter.reportString(265197, data);
    }

    /**
     * Passes null once the soft reference is cleared, so reportStay still reports when a page name
     * is present and returns otherwise.
     */
    private void reportStayOf(SoftReference<Activity> activityRef, long duration, String pageName) {
        if(activityRef != null && activityRef.get() != null) {
            reportStay(activityRef.get(), duration, pageName);
        } else {
            reportStay(null, duration, pageName);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PageStayReporter getInstance(Context context, ReportListener reporter) {
        if (INSTANCE == null) {
            INSTANCE = new PageStayReporter(context, reporter);
        }
        return INSTANCE;
    }

    /**
     * Values of 60 or less are ignored and the previous maximum stays; the field is static, so
     * every report uses it.
     */
    public static void setMaxDurationSeconds(int d) {
        if (d > 60) {
            MAX_STAY_DURATION_SEC = d;
        }
    }

    /**
     * Closes any open stay under the previous name and the last resumed activity, then opens a new
     * stay for pageName; an empty name is ignored and leaves the current stay running.
     */
    public void startPage(String pageName) {
        if(TextUtils.isEmpty(pageName)) return;
        
        if(mResumeTime > 0) {
            long ms =  System.currentTimeMillis() - mResumeTime;
            mResumeTime = 0;
            reportStayOf(mResume, (ms / 1000), mCurrentPageName);
            // Cleared so that a later startPage with no resume in between reports by name alone.
            mResume = null;
            mCurrentPageName = null;
        }
        mResumeTime = System.currentTimeMillis();
        mCurrentPageName = pageName;
    }

    public void setPageInfoProvider(PageInfoProvider pageInfoProvider) {
        this.pageInfoProvider = pageInfoProvider;
    }

    /**
     * Lifecycle timing only starts after this call, and before it only startPage stays are
     * reported. The application context must be an Application, or the cast throws.
     */
    public void register() {
        ((Application)mContext.getApplicationContext())
                .registerActivityLifecycleCallbacks(mActivityLifecycle);
    }
}
