/*
 * Listener for int-coded events: an id list, score changes, a count and a task status.
 */
package app.callback2;

import java.util.List;

public interface GoldListener extends BaseListener {
    void onIdList(int arg1, List<Integer> arg2);

    void onScoreChanged(int arg1, int arg2);

    void onCount(int arg1);

    void onTaskStatus(int arg1, int arg2);
}
