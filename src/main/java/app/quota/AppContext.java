package app.quota;

import app.callback2.BaseListener;
import app.service.jce.JceRequester;
import app.service.state.SessionManager;
import app.service2.PreferenceStore;
import app.service2.ProviderAccess;
import app.service2.StringCallback;
import app.service2.StringReporter;
import app.service2.TaskRunner;
import tellelix.config.ProductConfig;
import tellelix.init.TelleLixInit;

import java.util.Map;

/**
 * The gold-coin centre's holder of its dependencies: TelleLixInit.init hands it the host's
 * ConfigProvider (threads, session, settings, report, JCE network, callback, database), the reward
 * listeners and the product config; the points code reads them back through the getters.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private TelleLixInit.ConfigProvider config;
    private Map<Integer, BaseListener> rewards;
    private ProductConfig product;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(TelleLixInit.ConfigProvider config, Map<Integer, BaseListener> rewards, ProductConfig product) {
        this.config = config;
        this.rewards = rewards;
        this.product = product;
    }

    /** The reward listener registered under this key (1 gold, 2 progress, 3 transfer), or null. */
    public BaseListener getComponent(int key) {
        return rewards == null ? null : rewards.get(key);
    }

    public TaskRunner getTaskRunner() {
        return config.getThreadPoolManager();
    }

    public TaskRunner getExecutor() {
        return config.getThreadPoolManager();
    }

    public SessionManager getSessionManager() {
        return config.getTaskManager();
    }

    public PreferenceStore getPreferenceStore() {
        return config.getSettings();
    }

    public PreferenceStore getPreferences() {
        return config.getSettings();
    }

    public StringReporter getReporter() {
        return config.getLogger();
    }

    public JceRequester getNetwork() {
        return config.getRuleStore();
    }

    public StringCallback getStringCallback() {
        return config.getTaskCallback();
    }

    public ProviderAccess getDatabase() {
        return config.getDatabase();
    }

    /** The product config; the points code also reads it as its task, switch, account and app config. */
    public ProductConfig getProductConfig() {
        return product;
    }

    public ProductConfig getConfig() {
        return product;
    }

    public ProductConfig getTaskConfig() {
        return product;
    }

    public ProductConfig getSwitches() {
        return product;
    }

    public ProductConfig getAccountInfo() {
        return product;
    }
}
