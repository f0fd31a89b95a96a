// Stand-in for the EP storage SDK's built-in default database (epstg.DefaultDbProvider).
package epstg;

public class DefaultDbProvider extends BaseDB {
    public DefaultDbProvider() {
        super("ep_default.db", 1, null);
    }
}
