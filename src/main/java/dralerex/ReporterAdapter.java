/*
 * Adapts the app module listener calls to the EventReporter singleton: init sets it up, and report
 * queues an event with its parameters.
 */
package dralerex;

import android.app.Application;

import app.filter.AppModuleListener;

import java.util.HashMap;

public class ReporterAdapter implements AppModuleListener {

    @Override
    public void init(Application application) {
        EventReporter.getInstance().init(application);
    }

    @Override
    public void report(int eventId, HashMap<String, String> params) {
        EventReporter.getInstance().report(eventId, params);
    }

}
