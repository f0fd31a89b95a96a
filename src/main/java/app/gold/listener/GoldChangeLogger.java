/*
 * Answers each GoldListener callback by formatting its arguments into a tagged local text line and
 * doing nothing else, so score and task changes have no effect here.
 */
package app.gold.listener;

import app.callback2.GoldListener;

import java.util.List;

public class GoldChangeLogger implements GoldListener {

    @Override
    public void onScoreChanged(int type, int count) {
        String gdTag = "GUNDAM TEST GoldChangeListener notifyUnSynGold coinType:" + type + " score:" + count;
    }

    @Override
    public void onTaskStatus(int coinType, int taskId) {
        String gdTag = "GUNDAM TEST GoldChangeListener onChange coinType:" + coinType + " taskId:" + taskId;
    }

    @Override
    public void onIdList(int coinType, List<Integer> idList) {
        // Only the coin type is read; the id list is never touched, so a null list is accepted.
        String gdTag = "GUNDAM TEST GoldChangeListener onChange coinType:" + coinType;
    }

    @Override
    public void onCount(int taskId) {
        String gdTag = "GUNDAM TEST GoldChangeListener onAddScore taskId:" + taskId;
    }
}
