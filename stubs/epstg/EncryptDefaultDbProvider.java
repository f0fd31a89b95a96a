// Stand-in for the EP storage SDK's built-in encrypted default database (epstg.EncryptDefaultDbProvider).
package epstg;

public class EncryptDefaultDbProvider extends BaseEncryptDBProvider {
    public EncryptDefaultDbProvider() {
        super("ep_encrypt_default.db", 1, null);
    }
}
