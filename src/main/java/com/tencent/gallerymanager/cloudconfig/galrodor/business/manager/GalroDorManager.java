/*
 * Lazily created singleton that owns one cloud command client, built by GalroDorFactory for the
 * CLOUD_CMD_3_0 type with the application context. Callers bind numeric command ids to handler
 * objects through it. registerCommands binds the full table and then calls stop on the client,
 * while registerBasicCommands and registerSoftUpdate bind a few ids and pass only those ids to
 * refreshCmdIds. recordUpdateTime, run from GalroDorCommonWorker, stores the current time and
 * triggers the full registration, but only when the device reports a non-empty IMEI. ensureStarted
 * starts the client when the initialized flag is still false.
 */
package com.tencent.gallerymanager.cloudconfig.galrodor.business.manager;

import android.text.TextUtils;

import common.foundation.platform.app.base.context.AppContextHolder;
import app.galrodor.ReportCmdHandler;
import app.galrodor.WakeCmdHandler;
import com.tencent.gallerymanager.cloudconfig.galrodor.business.softupdate.SoftUpdateEventHandler;
import com.tencent.gallerymanager.cloud.cmd.business.boolconfig.BoolConfigBusiness;
import com.tencent.gallerymanager.cloudconfig.bridge.ConfigBridgeHandler;
import com.tencent.gallerymanager.cloudconfig.bridge.ConfigCommitHandler;
import com.tencent.gallerymanager.cloud.classify.ClassifyGroupHandler;
import com.tencent.gallerymanager.cloud.clean.CleanConfigHandler;
import com.tencent.gallerymanager.cloudconfig.commonswitch.CommonSwitchHandler;
import com.tencent.gallerymanager.eventtitle.EventTitleHandler;
import com.tencent.gallerymanager.frequencyconfig.FrequencyHandler;
import com.tencent.gallerymanager.cloudconfig.galleryclean.GalleryCleanHandler;
import com.tencent.gallerymanager.gifremind.GifRemindHandler;
import com.tencent.gallerymanager.gifsample.GifSampleHandler;
import com.tencent.gallerymanager.imagerate.ImageRateHandler;
import com.tencent.gallerymanager.invite.InviteCodeHandler;
import com.tencent.gallerymanager.cloudconfig.maintab.MainTabHandler;
import com.tencent.gallerymanager.eventcount.MinPhotoConfigHandler;
import com.tencent.gallerymanager.cloud.cmd.business.notify.NotifyBusiness;
import com.tencent.gallerymanager.cloudconfig.numerical.NumericalHandler;
import com.tencent.gallerymanager.cloud.optimize.MediaOptimizeHandler;
import com.tencent.gallerymanager.cloudcmd.payevent.PayEventConfigHandler;
import com.tencent.gallerymanager.cloudcmd.pullfriend.PullFriendConfigHandler;
import com.tencent.gallerymanager.cloudconfig.quiethours.QuietHoursHandler;
import com.tencent.gallerymanager.cloudconfig.range.RangeHandler;
import com.tencent.gallerymanager.cloudconfig.regular.RegularHandler;
import com.tencent.gallerymanager.scan.app.ScanAppHandler;
import com.tencent.gallerymanager.scan.path.ScanPathHandler;
import com.tencent.gallerymanager.cloud.scene.SceneConfigHandler;
import com.tencent.gallerymanager.cloud.cmd.business.stringconfig.StringConfigBusiness;
import com.tencent.gallerymanager.cloud.taglist.TagListHandler;
import com.tencent.gallerymanager.thumbconfig.ThumbParamsHandler;
import com.tencent.gallerymanager.thumbconfig.ThumbUrlHandler;
import com.tencent.gallerymanager.cloudcmd.trigger.TriggerConfigHandler;
import com.tencent.gallerymanager.cloudconfig.viewoptions.ViewOptionsHandler;
import com.tencent.gallerymanager.galrodor.manager.GalroDorFactory;
import com.tencent.gallerymanager.galrodor.pull.GalroDorType;
import com.tencent.gallerymanager.emojicommunity.config.IdolMemeGalroDorHandler;
import com.tencent.gallerymanager.verify.state.CloudConfigCmdHandler;
import com.tencent.gallerymanager.push.event.PushEventListener;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.payment.galrodor.SwitchHandler;
import com.tencent.gallerymanager.ui.main.payment.galrodor.VipHeadHandler;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch.CommonActivity2Handler;
import com.tencent.gallerymanager.ui.main.timeline.seniortool.cloudswitch.CommonActivityHandler;
import com.tencent.gallerymanager.util.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GalroDorManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static GalroDorManager instance;
    private GalroDorManager() {}
    public static GalroDorManager getInstance() {
        // The unlocked check avoids taking the lock once the instance exists. The second check
        // inside the lock keeps two racing first callers from building two instances.
        if (instance == null) {
            synchronized (GalroDorManager.class) {
                if (instance == null) {
                    instance = new GalroDorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set to true only by startClient, after start has returned.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Built when the singleton is constructed, so the first getInstance call also creates the
     * client.
     */
    private com.tencent.gallerymanager.galrodor.manager.GalroDorManager cmdClient =
            GalroDorFactory.create(AppContextHolder.appContext, GalroDorType.CLOUD_CMD_3_0);

    private void startClient() {
        cmdClient.start();

        // If start throws, the flag stays false and a later ensureStarted call tries again.
        initialized.set(true);
    }

    private void registerCommands() {
        if (cmdClient == null) {
            return;
        }
        // Each line binds one command id to a new handler instance. The ids are not in order, so
        // keep each id paired with its handler when editing.
        cmdClient.registerBusiness(711, new TriggerConfigHandler());
        cmdClient.registerBusiness(722, new ScanPathHandler());
        cmdClient.registerBusiness(723, new ScanAppHandler());
        cmdClient.registerBusiness(724, new ImageRateHandler());
        cmdClient.registerBusiness(727, new GalleryCleanHandler());
        cmdClient.registerBusiness(729, new StringConfigBusiness());
        cmdClient.registerBusiness(747, new BoolConfigBusiness());
        cmdClient.registerBusiness(1481, new MediaOptimizeHandler());
        cmdClient.registerBusiness(753, new ThumbParamsHandler());
        cmdClient.registerBusiness(769, new MainTabHandler());
        cmdClient.registerBusiness(790, new ClassifyGroupHandler());
        cmdClient.registerBusiness(820, new NotifyBusiness());
        cmdClient.registerBusiness(821, new ViewOptionsHandler());
        cmdClient.registerBusiness(822, new GifSampleHandler());
        cmdClient.registerBusiness(823, new GifRemindHandler());
        cmdClient.registerBusiness(824, new SceneConfigHandler());
        cmdClient.registerBusiness(835, new ThumbUrlHandler());
        cmdClient.registerBusiness(838, new QuietHoursHandler());
        cmdClient.registerBusiness(850, new FrequencyHandler());
        cmdClient.registerBusiness(889, new PayEventConfigHandler());
        cmdClient.registerBusiness(986, new PullFriendConfigHandler());
        cmdClient.registerBusiness(996, new IdolMemeGalroDorHandler());
        cmdClient.registerBusiness(6009, new ReportCmdHandler());
        cmdClient.registerBusiness(6014, new WakeCmdHandler());
        cmdClient.registerBusiness(6289, new ConfigBridgeHandler());
        cmdClient.registerBusiness(6290, new ConfigCommitHandler());
        cmdClient.registerBusiness(6317, new CleanConfigHandler());

        // Ids 924 and 923 are also bound in registerBasicCommands, each time with fresh handler
        // objects.
        cmdClient.registerBusiness(924, new MinPhotoConfigHandler());
        cmdClient.registerBusiness(923, new EventTitleHandler());
        cmdClient.registerBusiness(1504, new CommonSwitchHandler());
        cmdClient.registerBusiness(775, new NumericalHandler());
        cmdClient.registerBusiness(776, new RangeHandler());
        cmdClient.registerBusiness(904, new RegularHandler());
        cmdClient.registerBusiness(1589, new TagListHandler());
        cmdClient.registerBusiness(6336, new InviteCodeHandler());
        cmdClient.registerBusiness(6349, new CloudConfigCmdHandler());
        cmdClient.registerBusiness(8035, new CommonActivity2Handler());
        cmdClient.registerBusiness(8034, new CommonActivityHandler());
        cmdClient.registerBusiness(1629, new SwitchHandler());
        cmdClient.registerBusiness(1630, new VipHeadHandler());
        // This method ends with stop on the client, whereas the other two registration methods end
        // with refreshCmdIds.
        cmdClient.stop();
    }

    /**
     * Called from GalroDorCommonWorker. Without an IMEI, neither the timestamp is stored nor are
     * any commands registered.
     */
    public void recordUpdateTime() {
        // If the IMEI is null or empty, the method returns before writing the timestamp or
        // registering any handler.
        String imei = DeviceInfo2.getImei(AppContextHolder.appContext);
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        long timeNow = System.currentTimeMillis();
        PrefStore.getInstance().getLong("C_C_U_I_TIME", 0L);
        // Overwrites the stored value with the current wall-clock time in milliseconds.
        PrefStore.getInstance().putLong("C_C_U_I_TIME", timeNow);
        // Runs only after the timestamp has been written.
        registerCommands();
    }

    /**
     * Returns the shared client itself, so callers act on the same object this manager registers
     * handlers on.
     */
    public com.tencent.gallerymanager.galrodor.manager.GalroDorManager getClient() {
        return cmdClient;
    }

    public void registerBasicCommands() {
        if (cmdClient == null) {
            return;
        }
        cmdClient.registerBusiness(924, new MinPhotoConfigHandler());
        cmdClient.registerBusiness(923, new EventTitleHandler());
        // Only these two ids, [924, 923], are passed to refreshCmdIds.
        List<Integer> cmds = new ArrayList<>();
        cmds.add(924);
        cmds.add(923);
        cmdClient.refreshCmdIds(cmds);
    }

    public void registerSoftUpdate(SoftUpdateEventHandler.Callback2 listener) {
        if (cmdClient == null) {
            return;
        }
        // Each call binds command 200 to a new handler wrapping the given listener.
        cmdClient.registerBusiness(200, new SoftUpdateEventHandler(listener));
        // The refresh covers only id 200, e.g. the list [200].
        List<Integer> cmds = new ArrayList<>();
        cmds.add(200);
        cmdClient.refreshCmdIds(cmds);
    }

    void ensureStarted(PushEventListener listener) {
        // Checks the flag and then starts the client. The listener argument is not used here.
        if (!initialized.get()) {
            startClient();
        }
    }
}
