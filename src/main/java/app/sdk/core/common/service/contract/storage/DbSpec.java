package app.sdk.core.common.service.contract.storage;

/**
 * A module's database: its name, version and kind, and the schema steps run on the provider.
 */
public interface DbSpec {

    /** The kinds StorageManager2 registers; their names match the storage library's DbType. */
    enum DbKind {
        DB_DEFAULT,
        DB_ENCRYPT_DEFAULT
    }

    DbKind getType();

    String getName();

    int getVersion();

    void onCreate(DbProvider provider);

    void onUpgrade(DbProvider provider, int oldVersion, int newVersion);

    void onDowngrade(DbProvider provider, int oldVersion, int newVersion);
}
