/*
 * Supplies the ConfigProvider services by handing out adapters from the impl package, each created
 * on the first call to its getter and then kept in a field. Later calls on the same factory return
 * that same object, so one factory's adapters are shared by all its callers, while a second
 * factory builds its own set. The getter names don't match the adapter they return: getRuleStore
 * yields the network adapter, getTaskCallback the toast adapter and getTaskManager the account
 * adapter.
 */
package app.gold.bridge;

import app.gold.bridge.impl.AccountProvider;
import app.gold.bridge.impl.GoldDatabase;
import app.gold.bridge.impl.NetworkRequester;
import app.gold.bridge.impl.PreferenceStore;
import app.gold.bridge.impl.ReportService;
import app.gold.bridge.impl.ThreadPoolAdapter;
import app.gold.bridge.impl.ToastPresenter;
import tellelix.init.TelleLixInit.ConfigProvider;
import app.service2.ProviderAccess;
import app.service2.StringCallback;
import app.service2.StringReporter;
import app.service2.TaskRunner;
import app.service.state.SessionManager;
import app.service.jce.JceRequester;

public class ComponentFactory implements ConfigProvider {

    /**
     * Each field stays null until its getter runs; the getters test it against null, so setting
     * one back to null makes the next call build a fresh adapter.
     */
    GoldDatabase database;
    NetworkRequester network;
    ReportService reporter;
    ThreadPoolAdapter threadPool;
    AccountProvider accountProvider;
    PreferenceStore preferences;
    ToastPresenter toaster;

    @Override
    public JceRequester getRuleStore() {
        if (null == network) {
            network = new NetworkRequester();
        }
        return network;
    }

    @Override
    public ProviderAccess getDatabase() {
        if (null == database) {
            database = new GoldDatabase();
        }
        return database;
    }

    @Override
    public StringCallback getTaskCallback() {
        if (null == toaster) {
            toaster = new ToastPresenter();
        }
        return toaster;
    }

    @Override
    public SessionManager getTaskManager() {
        if (null == accountProvider) {
            accountProvider = new AccountProvider();
        }
        return accountProvider;
    }

    @Override
    public app.service2.PreferenceStore getSettings() {
        if (null == preferences) {
            preferences = new PreferenceStore();
        }
        return preferences;
    }

    @Override
    public StringReporter getLogger() {
        if (null == reporter) {
            reporter = new ReportService();
        }
        return reporter;
    }

    @Override
    public TaskRunner getThreadPoolManager() {
        if (null == threadPool) {
            threadPool = new ThreadPoolAdapter();
        }
        return threadPool;
    }
}
