// Stand-in for the EP storage SDK's registry entry (epstg.ProviderHolder): one inner provider.
package epstg;

import android.content.ContentProvider;

public class ProviderHolder {
    public final ContentProvider provider;

    public ProviderHolder(ContentProvider provider) {
        this.provider = provider;
    }
}
