/*
 * Callback reporting a result code and a loaded list of v items.
 */
package app.sync.remote;

import com.tencent.qqpimsecure.goldcore.sdk.a.a.v;

import java.util.List;

public interface ListCallback {
    void onListLoaded(int resultCode, List<v> result);
}
