/*
 * ProgressListener whose onProgress has an empty body, so every progress report is dropped.
 */
package app.gold.listener;

import app.callback2.ProgressListener;

public class EmptyGoldListener implements ProgressListener {

    @Override
    public void onProgress(int resultCode, int errCode, int taskId, int goldNum) {

    }
}
