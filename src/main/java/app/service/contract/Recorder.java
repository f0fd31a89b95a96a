/*
 * Declares recording calls that take integer keys with a string, an int, a pair of ints or a
 * string list.
 */
package app.service.contract;

import java.util.ArrayList;

public interface Recorder {
    void recordString(int key, String value, int extra);

    void recordInt(int key, int extra);

    void recordInts(int statisticsId, int keyIndex, int num);

    void recordList(int i, ArrayList<String> strings, int keyIndex);
}
