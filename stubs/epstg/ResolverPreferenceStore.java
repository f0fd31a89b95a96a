// Stand-in for the EP storage SDK's cross-process preference store (epstg.ResolverPreferenceStore): this stand-in keeps
// the same SharedPreferences file as the in-process store.
package epstg;

import android.content.Context;

public class ResolverPreferenceStore extends DirectPreferenceStore {
    public ResolverPreferenceStore(Context context, String name) {
        super(context, name, true);
    }
}
