/*
 * Finishes an upload whose reply named a rule id with no stored rules. Once fetchList answers, it
 * stores that id under the handler's ruleId on success. Only when the handler's notify flag is set
 * does it report 0 with the saved entry, or -1 on failure, because otherwise the handler has
 * already reported.
 */
package app.sync.remote;

import app.quota.PointsEntry;
import app.quota.RewardConfigStore;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.s;
import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;

import java.util.List;

class SyncFollowUpCallback implements ListCallback {
    final UploadResponseHandler outer;
    final s response;
    final PointsEntry entry;

    SyncFollowUpCallback(UploadResponseHandler outer, s response, PointsEntry entry) {
        this.outer = outer;
        this.response = response;
        this.entry = entry;
    }

    @Override
    public void onListLoaded(int status, List<v> rules) {
        if (status == 0 && rules != null) {
            RewardConfigStore.getInstance().setAccRuleId(outer.ruleId, response.e);
            if (outer.notify && outer.callback != null) {
                outer.callback.onItemLoaded(0, entry);
            }
        } else {
            if (outer.notify && outer.callback != null) {
                outer.callback.onItemLoaded(-1, null);
            }
        }
    }
}
