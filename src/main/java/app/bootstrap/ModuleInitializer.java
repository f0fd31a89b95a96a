/*
 * Wires the app's service adapters into ServiceManager at startup and stores the Context in a
 * shared holder. Each contract type gets one adapter instance. The storage singleton is
 * initialised before it is registered. The tracker is switched on between the plain registrations
 * and the push service. The stat reporter and the account service are registered only when the
 * caller says this is the main process, so other processes get the shared set only.
 */
package app.bootstrap;

import android.content.Context;

import app.service.ServiceManager;
import app.service.contract.EventReporter;
import app.service.contract.Marker;
import app.service.contract.Recorder;
import app.service.contract.StatReporter;
import app.service.contract.ThreadManager;
import app.service.contract.tree.TreeCallback;
import app.sdk.core.common.service.contract.image.ImageLoader;
import app.service.contract.transport.JceTransport;
import app.push.service.PushService;
import app.sdk.core.common.service.contract.storage.StorageApi;
import common.foundation.platform.app.base.context.AppContextHolder;
import app.track.TrackerProvider;
import com.tencent.ep.common.adapt.iservice.account.AccountService;
import com.tencent.gallerymanager.util.AppVersionUtil;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import app.push.service.PushServiceImpl;

public final class ModuleInitializer {
    /**
     * Registers the app's service adapters. isMainProcess is passed to the tracker and also decides whether
     * the stat reporter and account services are registered.
     */
    public static final void initModules(Context context, boolean isMainProcess) {
        // The holder is filled before any adapter below is constructed.
        AppContextHolder.context = context;
        ThreadPoolManager threadPool = ThreadPoolManager.getInstance();
        ServiceManager.registerService(ThreadManager.class, new ThreadAdapter(threadPool));
        ServiceManager.registerService(JceTransport.class, new SharkNetworkAdapter());
        // ConchPushReceiver fetches its cloud command client in its constructor, so that lookup
        // happens here during startup.
        ServiceManager.registerService(TreeCallback.class, new ConchPushReceiver());
        StorageManager2 storageManager = StorageManager2.getInstance();
        // init returns false if the context, the config or the storage component service is
        // missing; the result isn't checked, so StorageApi is registered either way.
        storageManager.init(context, new StorageConfigAdapter());
        ServiceManager.registerService(StorageApi.class, storageManager);
        ServiceManager.registerService(Recorder.class, new DataAdapter());
        ServiceManager.registerService(ImageLoader.class, new ImageLoaderAdapter(context));
        ServiceManager.registerService(Marker.class, new EmptyAdapter());
        ServiceManager.registerService(EventReporter.class, new StatAdapter());
        // Runs after the adapters above are registered and before PushService; the process flag
        // given here is the same one that gates the block below.
        TrackerProvider.getTracker().onSwitch(30, String.valueOf(AppVersionUtil.getBuildNumber()), isMainProcess);
        ServiceManager.registerService(PushService.class, new PushServiceImpl());
        // Registered only when isMainProcess is true; otherwise this method registers neither of these
        // services.
        if (isMainProcess) {
            ServiceManager.registerService(StatReporter.class, new ReportAdapter());
            ServiceManager.registerService(AccountService.class, new WxAccountAdapter());
        }
    }
}
