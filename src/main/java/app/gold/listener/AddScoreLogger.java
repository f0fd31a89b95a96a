/*
 * Receives transfer results; onTransfer reads only the error code and added score, formatting them
 * into a tagged local text line.
 */
package app.gold.listener;

import app.callback2.TransferListener;

public class AddScoreLogger implements TransferListener {

    @Override
    public void onTransfer(int errorCode, int addedScore, String detail, boolean isNavigationEntry, long uin) {
        String gdTag = "GUNDAM TEST AddScoreSuccessListener onSuccess taskId:" + errorCode + " score:" + addedScore;
    }
}
