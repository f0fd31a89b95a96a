/*
 * Supplies storage provider settings: getAuthority returns null and getDbPath a fixed string.
 */
package app.bootstrap;

import com.tencent.ep.storage.api.ProviderConfig;

public class StorageConfigAdapter implements ProviderConfig {

    public StorageConfigAdapter() {

    }

    @Override
    public String getAuthority() {
        return null;
    }

    @Override
    public String getDbPath() {
        return "STORAGE_SECRET_PLACEHOLDER";
    }
}
