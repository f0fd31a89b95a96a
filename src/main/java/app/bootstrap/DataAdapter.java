/*
 * Implements Recorder by forwarding each call to the static ReportFacade. A list is run through
 * Base64Codec.encodeList and added as a parameter value, and a string is added as it is. An int
 * goes to addIntParamValues, and recordInt adds an item under the key alone.
 */
package app.bootstrap;

import app.service.contract.Recorder;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.util.Base64Codec;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class DataAdapter implements Recorder {
    @Override
    public void recordList(int key, ArrayList<String> arrayList, int extra) {
        // Throws NullPointerException on a null list before ReportFacade is touched.
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        ReportFacade.addParamValues(key, Base64Codec.encodeList(arrayList));
    }

    @Override
    public void recordInts(int key, int value, int extra) {

        ReportFacade.addIntParamValues(key, value);
    }

    @Override
    public void recordString(int key, String s, int extra) {
        Intrinsics.checkNotNullParameter(s, "s");
        ReportFacade.addParamValues(key, s);
    }

    @Override
    public void recordInt(int key, int extra) {
        ReportFacade.addItem(key);
    }
}
