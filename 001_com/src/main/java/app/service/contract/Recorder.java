package app.service.contract;

import java.util.ArrayList;

public interface Recorder {
    void recordString(int i, String str, int i2);

    void recordInt(int i, int i2);

    void recordInts(int statisticsId, int keyIndex, int num);

    /**
     * Here keyIndex comes last, after the list, unlike in recordInts.
     */
    void recordList(int i, ArrayList<String> strings, int keyIndex);
}
