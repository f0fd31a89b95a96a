/*
 * Initializes the SDK. It checks the dependency provider, hands it to AppContext with the reward
 * listeners and product config, brings the local schema to the current version, then sets the
 * initialized flag and queues an asynchronous rule fetch. The order matters: AppContext must be
 * initialized before upgradeDatabase runs. Both the version key and every table name are read from
 * AppContext's product config, and the version may also be read from its preference store.
 */
package tellelix.init;

import app.callback2.BaseListener;
import tellelix.config.ProductConfig;
import app.service2.PreferenceStore;
import app.service2.ProviderAccess;
import app.service2.StringCallback;
import app.service2.StringReporter;
import app.service2.TaskRunner;
import app.service.jce.JceRequester;
import app.service.state.SessionManager;
import app.service.state.SessionState;
import app.quota.AppContext;
import app.quota.RewardConfigStore;
import app.sync.remote.RemoteSyncClient;
import tellelix.store.TelleLixSchema;
import tellelix.store.OperationBatch;
import tellelix.store.TeamTableStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 金币中心初始化类
 */
public class TelleLixInit {
    /**
     * Set once the schema step returns. The rule fetch is only queued after that, so true does not
     * mean the rules are loaded yet.
     */
    public static boolean initialized = false;

    /**
     * 金币中心配置提供器接口
     */
    public interface ConfigProvider {
        TaskRunner getThreadPoolManager();
        SessionManager getTaskManager();
        PreferenceStore getSettings();
        StringReporter getLogger();
        JceRequester getRuleStore();
        StringCallback getTaskCallback();
        ProviderAccess getDatabase();
    }

    private static void checkNonNullConfig(ConfigProvider config) {
        try {
            // Invokes every method declared on the concrete provider class with no arguments. A
            // null return aborts init with a RuntimeException naming that method.
            Method[] methods = config.getClass().getDeclaredMethods();
            for(Method method:methods){
                Object res = method.invoke(config);
                if(res==null){
                    throw new RuntimeException("方法："+method.getName()+"返回null");
                }
            }
        }catch (InvocationTargetException e) {
            e.printStackTrace();
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    private static void prepareRules(ProductConfig ruleInfo) {
    }

    /**
     * The version lives in team_tables when that table exists, otherwise in preferences. key_value
     * marks the preference path, and the same store is written back. For example, user 42 gives
     * the key "42_tellelix".
     */
    private static void upgradeDatabase(ProviderAccess database) {
        TeamTableStore tableStore = new TeamTableStore(database);
        TelleLixSchema dbUp = new TelleLixSchema();
        OperationBatch batch = new OperationBatch(database);
        // 0 means no recorded version, because both lookups return 0 for a missing key, and this
        // selects onCreate below.
        int oldVersion = 0;
        boolean key_value = false;
        String keyName = AppContext.getInstance().getProductConfig().getUserId()+"_"+dbUp.getDbName();
        try {
            if(tableStore.tableExists() == true){
                oldVersion = tableStore.getTeamVersion(keyName);
            }else{
                oldVersion = AppContext.getInstance().getPreferenceStore().getInt(keyName, 0);
                key_value = true;
            }
        } catch (Throwable e) {
            oldVersion = AppContext.getInstance().getPreferenceStore().getInt(keyName, 0);
            key_value = true;
        }

        // For example, a recorded 2 with getVersion 3 runs onUpgrade(batch, 2, 3) and records 3. A
        // recorded 3 queues nothing, so flush makes no call.
        if(oldVersion >= 1) {
            if(oldVersion < dbUp.getVersion()) {
                dbUp.onUpgrade(batch, oldVersion, dbUp.getVersion());
                if(key_value == true){
                    AppContext.getInstance().getPreferenceStore().putInt(keyName, dbUp.getVersion());
                }else{
                    tableStore.updateTeamVersion(keyName, dbUp.getVersion());
                }
            } else if(oldVersion > dbUp.getVersion()) {
                dbUp.onDowngrade(batch, oldVersion, dbUp.getVersion());
                if(key_value == true){
                    AppContext.getInstance().getPreferenceStore().putInt(keyName, dbUp.getVersion());
                }else{
                    tableStore.updateTeamVersion(keyName, dbUp.getVersion());
                }
            }
        } else {
            // When team_tables exists but has no row for this key, a row is inserted, since
            // updateTeamVersion changes only existing rows.
            dbUp.onCreate(batch);
            if(key_value == false){
                tableStore.insertTeamVersion(keyName, dbUp.getVersion());
            }else{
                AppContext.getInstance().getPreferenceStore().putInt(keyName, dbUp.getVersion());
            }
        }
        // The new version is already recorded before the queued operations are applied here.
        batch.flush();
    }

    /**
     * 初始化金币中心SDK
     *
     * @param config 依赖配置
     */
    public static void init(ConfigProvider config, Map<Integer, BaseListener> rewards,ProductConfig product) {
        // A null rewards map is not rejected; it is passed to AppContext as is.
        if(config ==null || product==null){
            throw new RuntimeException("请不要传空参数进来");
        }
        checkNonNullConfig(config);
        prepareRules(product);

        AppContext.getInstance().initialize(config, rewards, product);

        upgradeDatabase(config.getDatabase());

        initialized = true;

        // 异步获取任务规则
        AppContext.getInstance().getTaskRunner().addTask (
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the TaskRunner under the name getTaskRule. With no session
                        // state, the uin falls back to 0.
                        SessionState state = AppContext.getInstance().getSessionManager().acquire(null);
                        long uin = state != null ? state.sequence: 0;

                        RemoteSyncClient query = new RemoteSyncClient();
                        long tid = RewardConfigStore.getInstance().getAccRuleId(uin);
                        // The rule id stored for this uin is passed to fetchList with null as the
                        // second argument.
                        query.fetchList(tid, null);
                    }
                },
                "getTaskRule");
    }
}
