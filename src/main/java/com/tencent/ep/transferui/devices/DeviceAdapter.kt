/*
 * Shows a list of device cards. Each card's state is rebuilt from fresh device info plus four
 * in-memory caches: backed-up count, last backup time, persisted SUCCESS kind and remaining
 * pending count. DeviceStateResolver turns these into a DeviceCardState. The init block registers
 * listeners on the backup, restore and send state centers, and release() removes them. A state
 * change triggers a status-only rebind of the matching card. refreshCardExtras fills the caches in
 * a coroutine that reads the store and manifest on IO, then posts a second status-only rebind.
 * Full binds also set the name and click handlers, while partial binds only call updateStatus.
 */
package com.tencent.ep.transferui.devices

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tencent.ep.transfer.https.HttpsUploadManager
import com.tencent.ep.transfer.signaling.DeviceInfo
import com.tencent.ep.transferui.R
import com.tencent.ep.transferui.RemoteTransferImpl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 设备列表适配器
 * 管理设备列表的显示，以及设备状态的订阅回调
 */
class DeviceAdapter(private val context: Context) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {

    /**
     * The payload-aware bind never reads which key arrived, so any non-empty payload list leads to
     * the same updateStatus-only path.
     */
    companion object {
        private const val PAYLOAD_CONNECTION_STATUS = "connection_status"
        private const val PAYLOAD_SNAPSHOT_COUNT = "snapshot_count"
    }

    /**
     * Positions in this list are the adapter positions. submitList, refreshDeviceInfos and
     * getFreshDevice all write to it, and all listeners look cards up here by deviceId.
     */
    internal val devices: MutableList<DeviceInfo> = ArrayList()
    //内存缓存：已备份数与最近完成时间戳
    internal val backedUpCounts: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Filled only from the persisted store snapshot. resolveFor reads a missing entry as 0L, just
     * as it reads a missing backed-up count as 0.
     */
    internal val lastBackupTimeMs: MutableMap<String, Long> = LinkedHashMap()
    //内存缓存：持久化的最近一次 Kind（仅记录 SUCCESS），用于 resolve
    internal val persistKinds: MutableMap<String, DeviceCardStateStore.Kind> = LinkedHashMap()
    //内存缓存：中断态卡片显示的「剩余待备份」数量，key=deviceId
    internal val remainingCounts: MutableMap<String, Int> = LinkedHashMap()

    //设备卡片按钮回调
    var onActionClick: ((DeviceInfo, DeviceCardAction) -> Unit)? = null
    //卡片点击/长按回调
    var onItemClick: ((DeviceInfo) -> Unit)? = null
    /**
     * Invoked with the DeviceInfo captured at the card's last full bind.
     */
    var onItemLongClick: ((DeviceInfo) -> Unit)? = null

    //备份状态全局监听器
    private val backupStateListener: (String) -> Unit = { deviceId ->
        val index = devices.indexOfFirst { it.deviceId == deviceId }
        if (index >= 0) {
            // 该设备当前可见，局部刷新状态
            notifyItemChanged(index, PAYLOAD_CONNECTION_STATUS)
        }
        // 完成、中断或无状态时，异步刷新快照
        val state = BackupStateCenter.get(deviceId)
        val isInterrupted = state?.isInterrupted == true
        if (isInterrupted) {
            // 刚切到中断，失效上次记的剩余数，让下一次 refreshCardExtras 重算
            remainingCounts.remove(deviceId)
        }
        val isComplete = state == null || state.isComplete
        if (state == null || state.isComplete || state.isInterrupted) {
            // Only an absent or complete state forces a manifest query. For example, an
            // interrupted but incomplete state passes false, so the manifest is queried only if no
            // count is cached yet or the last persisted kind is SUCCESS.
            refreshCardExtras(deviceId, forceManifest = isComplete)
        }
    }

    //恢复监听
    private val restoreStateListener: (String) -> Unit = { deviceId ->
        val index = devices.indexOfFirst { it.deviceId == deviceId }
        if (index >= 0) {
            // Restore changes only rebind the status area and never touch the snapshot caches.
            notifyItemChanged(index, PAYLOAD_CONNECTION_STATUS)
        }
    }
    /**
     * Works the same way as the restore listener: it only does a status-only rebind for a visible
     * device.
     */
    private val sendStateListener: (String) -> Unit = { deviceId ->
        val index = devices.indexOfFirst { it.deviceId == deviceId }
        if (index >= 0) {
            notifyItemChanged(index, PAYLOAD_CONNECTION_STATUS)
        }
    }

    /**
     * Each addListener call below has a matching removeListener in release().
     */
    init {
        BackupStateCenter.attachContext(context)
        DeviceLastOnlineTracker.attachContext(context)
        DeviceCardStateStore.init(context)
        BackupStateCenter.addListener(backupStateListener)
        RestoreStateCenter.addListener(restoreStateListener)
        SendStateCenter.addListener(sendStateListener)
    }

    /**
     * 取位置 [position] 的最新设备信息；取到新的副本时写回 [devices] 该位置，取不到时沿用缓存。
     */
    private fun getFreshDevice(position: Int): DeviceInfo {
        // An exception from the lookup, or a missing service, is treated as "no fresh copy", so
        // binding falls back to the cached entry.
        val cached = devices[position]
        val fresh = try {
            RemoteTransferImpl.me?.getDevice(cached.deviceId)
        } catch (_: Exception) {
            null
        }
        // The identity check skips a redundant write when the service returns the same instance.
        if (fresh != null && fresh !== cached) {
            devices[position] = fresh
        }
        return fresh ?: cached
    }

    //批量刷新所有设备的 snapshot 关联数据（耗时异步，更新成功后局部 notifyItemChanged）
    private fun refreshAllCardExtras() {
        // Each call launches its own coroutine, so cards may finish refreshing in any order.
        for (device in devices) {
            refreshCardExtras(device.deviceId, forceManifest = false)
        }
    }

    /**
     * 刷新某 deviceId 的卡片关联数据：上次完成时间（基于持久化 store）、已备份数（优先持久化，必要时再查 manifest）
     * [forceManifest] 为 true 时强制重查 manifest
     * 查完成后局部刷新对应卡片
     */
    private fun refreshCardExtras(deviceId: String, forceManifest: Boolean) {
        // A new scope on Main that is not tied to the adapter. The coroutine keeps running after
        // release() or after the list changes, so step 4 looks the device up again instead of
        // keeping a position.
        CoroutineScope(Dispatchers.Main).launch {
            //1. 时间：始终从持久化 store 读
            val snapshot = withContext(Dispatchers.IO) { DeviceCardStateStore.get(context, deviceId) }
            // A missing snapshot clears only the SUCCESS marker. Earlier cached times and counts
            // stay in place.
            if (snapshot != null) {
                //仅 SUCCESS 记入内存，其它视为非成功
                if (snapshot.kind == DeviceCardStateStore.Kind.SUCCESS) {
                    persistKinds[deviceId] = snapshot.kind
                } else {
                    persistKinds.remove(deviceId)
                }
                lastBackupTimeMs[deviceId] = snapshot.lastBackupTimeMs
                //2. 已备份数：持久化有就直接用（>0 才覆盖，避免抹掉之前查到的值）
                if (snapshot.backedUpCount > 0) {
                    backedUpCounts[deviceId] = snapshot.backedUpCount
                }
            } else {
                persistKinds.remove(deviceId)
            }
            //中断态且尚未计算过时，计算剩余待备份数
            val state = BackupStateCenter.get(deviceId)
            val isInterrupted = state?.isInterrupted == true
            // The containsKey guard computes the pending count once per interruption. The listener
            // and updateSnapshotCount remove the key to allow a recount. If the computation fails,
            // the key stays absent, so the next refresh tries again.
            if (isInterrupted && !remainingCounts.containsKey(deviceId)) {
                try {
                    remainingCounts[deviceId] = withContext(Dispatchers.IO) {
                        BackupPendingCounter.computePendingCount(context, deviceId)
                    }
                } catch (_: Exception) {
                }
            }
            //3. 已备份数兜底：HTTP 就绪时按条件查询 manifest
            val httpReady = withContext(Dispatchers.IO) {
                HttpsUploadManager.getInstance(context.applicationContext)
                    .isHttpBackupReady(deviceId)
            }
            // When HTTP backup is not ready, the manifest is skipped entirely and the card shows
            // whatever count is cached.
            if (httpReady) {
                //forceManifest 或内存中尚无已备份数时查询
                val shouldQuery = forceManifest || !backedUpCounts.containsKey(deviceId)
                //上次状态为成功时也查询
                val isLastStateComplete = persistKinds[deviceId] == DeviceCardStateStore.Kind.SUCCESS
                // For example, with forceManifest false, a count already cached and persistKinds
                // holding SUCCESS, needQuery is true, so the manifest is queried again.
                val needQuery = shouldQuery || isLastStateComplete
                if (needQuery) {
                    val count = try {
                        withContext(Dispatchers.IO) { BackupPendingCounter.fetchManifestCount(context, deviceId) }
                    } catch (_: Exception) {
                        null
                    }
                    // A failed query yields null, which leaves both the cached count and the
                    // stored count unchanged.
                    if (count != null) {
                        backedUpCounts[deviceId] = count
                        //写回持久化
                        withContext(Dispatchers.IO) { DeviceCardStateStore.updateBackedUpCount(context, deviceId, count) }
                    }
                }
            }
            //4. 主线程局部刷新对应卡片
            withContext(Dispatchers.Main) {
                // The index is recomputed after all the suspensions, because the list may have
                // been replaced or trimmed in the meantime.
                val index = devices.indexOfFirst { it.deviceId == deviceId }
                if (index >= 0) {
                    notifyItemChanged(index, PAYLOAD_SNAPSHOT_COUNT)
                }
            }
        }
    }

    //把内存缓存装填进 resolve 参数统一解析卡片状态
    private fun resolveFor(device: DeviceInfo): DeviceCardState {
        // Devices with no cached data resolve with count 0 and time 0L, and with null for the
        // remaining count and the persisted kind.
        val count = backedUpCounts[device.deviceId] ?: 0
        val ts = lastBackupTimeMs[device.deviceId] ?: 0L
        return DeviceStateResolver.resolveCard(
            device, count, ts,
            remainingCounts[device.deviceId],
            persistKinds[device.deviceId]
        )
    }

    // 清掉各状态中心、持久化 store 及内存缓存中该设备的备份状态
    fun clearBackupState(deviceId: String) {
        // Clears the device everywhere but triggers no rebind; the card updates only if a
        // state-center listener or a later bind runs.
        BackupStateCenter.clear(deviceId);
        RestoreStateCenter.clear(deviceId);
        SendStateCenter.clear(deviceId);
        DeviceCardStateStore.clear(context, deviceId)
        backedUpCounts.remove(deviceId);
        lastBackupTimeMs.remove(deviceId);
        persistKinds.remove(deviceId)
        //剩余待备份数失效：让下次进入中断态时按需重算
        remainingCounts.remove(deviceId)
        //清理最近一次在线记录
        DeviceLastOnlineTracker.clear(deviceId);
    }

    override fun getItemCount(): Int = devices.size

    // 信道断开时通知备份状态中心
    fun onChannelDisconnected(deviceId: String) {
        // Only forwards to the backup state center; any card update comes through
        // backupStateListener if the center notifies.
        BackupStateCenter.onChannelDisconnected(deviceId)
    }

    // 用最新的信令数据刷新设备列表，查不到的设备移除
    fun refreshDeviceInfos() {
        // With no service available the list is kept as it is, but notifyDataSetChanged below
        // still runs.
        RemoteTransferImpl.me?.let { transferService ->
            val iterator = devices.listIterator()
            while (iterator.hasNext()) {
                val current = iterator.next()
                val fresh = try {
                    transferService.getDevice(current.deviceId)
                } catch (e: Exception) {
                    null
                }

                if (fresh != null) {
                    // Going through the list iterator lets entries be replaced or removed in place
                    // during the loop without index shifting errors.
                    iterator.set(fresh)
                } else {
                    // 查不到该设备，移除
                    iterator.remove()
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Stops the three state centers from calling back into this adapter. The coroutines from
     * refreshCardExtras are not cancelled here.
     */
    fun release() {
        BackupStateCenter.removeListener(backupStateListener)
        RestoreStateCenter.removeListener(restoreStateListener)
        SendStateCenter.removeListener(sendStateListener)
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to newDevices do not affect
     * the cards.
     */
    fun submitList(newDevices: List<DeviceInfo>) {
        devices.clear()
        devices.addAll(newDevices)
        //notifyDataSetChanged 会让所有卡片走全量 bind，重新 resolve 状态
        notifyDataSetChanged()
        //异步补齐内存缓存里未命中的字段，回完后局部刷新
        refreshAllCardExtras()
    }

    /**
     * Forces a manifest recount for one device and drops its remaining count, so an interrupted
     * card gets a fresh pending count.
     */
    internal fun updateSnapshotCount(deviceId: String) {
        //清掉上次的"剩余待备份"异步缓存，下一次进入中断态会按需重算
        remainingCounts.remove(deviceId)
        refreshCardExtras(deviceId, forceManifest = true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.transferui_item_device, parent, false)
        return DeviceViewHolder(view)
    }

    /**
     * Uses the freshest device copy, which getFreshDevice may also write back into devices.
     */
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = getFreshDevice(position)
        //统一走 resolve 解析卡片状态
        val state = resolveFor(device)
        holder.bind(device, state)
        holder.itemView.setOnClickListener { onItemClick?.invoke(device) }
        holder.itemView.setOnLongClickListener {
            onItemLongClick?.invoke(device)
            true
        }
        //按钮仅在非 NONE 时回调 onActionClick（按钮可见性由 updateStatus 控制）
        holder.btnDeviceAction.setOnClickListener {
            // The action is read when the button is clicked, so a status-only rebind that changes
            // currentAction takes effect without setting a new listener.
            val action = holder.currentAction
            if (action != DeviceCardAction.NONE) {
                onActionClick?.invoke(device, action)
            }
        }
    }

    override fun onBindViewHolder(
        holder: DeviceViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, which sets the name and the click handlers
        // again.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }
        val device = getFreshDevice(position)
        val state = resolveFor(device)
        //局部刷新只更新状态部分
        holder.updateStatus(device, state)
    }

    /**
     * Each view is looked up once when the holder is created and reused on every bind.
     */
    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvPcName: TextView = itemView.findViewById(R.id.tv_pc_name)
        private val vStatusDot: View = itemView.findViewById(R.id.v_status_dot)
        private val tvBackupStatus: TextView = itemView.findViewById(R.id.tv_backup_status)
        private val layoutStatusTag: LinearLayout = itemView.findViewById(R.id.layout_status_tag)
        private val vDivider: View = itemView.findViewById(R.id.v_divider)
        private val layoutLastBackup: RelativeLayout = itemView.findViewById(R.id.layout_last_backup)
        private val tvLastBackup: TextView = itemView.findViewById(R.id.tv_last_backup)
        private val layoutDeviceAvatar: View = itemView.findViewById(R.id.layout_device_avatar)
        private val ivDeviceIcon: ImageView = itemView.findViewById(R.id.iv_device_icon)
        internal val btnDeviceAction: TextView = itemView.findViewById(R.id.btn_device_action)
        //当前卡片展示的动作，供 Adapter 点击回调读取。NONE 时按钮已 gone，点击无回调
        internal var currentAction: DeviceCardAction = DeviceCardAction.NONE
            /**
             * Only updateStatus changes the action, so the button's label and visibility always
             * match what a click reports.
             */
            private set

        fun bind(device: DeviceInfo, state: DeviceCardState) {
            tvPcName.text = device.deviceName
            updateStatus(device, state)
        }

        fun updateStatus(device: DeviceInfo, state: DeviceCardState) {
            tvBackupStatus.text = state.text
            tvBackupStatus.setTextColor(state.color)
            layoutStatusTag.setBackgroundResource(state.tagBgRes)
            //状态圆点与文字同色
            vStatusDot.background.let { drawable ->
                if (drawable is GradientDrawable) {
                    drawable.setColor(state.color)
                }
            }
            // 头像底色：在线为蓝色，离线为灰色
            val onlineLook = state.onlineLook
            // The same onlineLook flag also picks the device icon below, so the avatar and the
            // icon always agree.
            if (onlineLook) {
                layoutDeviceAvatar.setBackgroundResource(R.drawable.transferui_bg_device_avatar_blue)
            } else {
                layoutDeviceAvatar.setBackgroundResource(R.drawable.transferui_bg_device_avatar_gray)
            }
            //设备图标由 PcIconResolver 按设备与在线外观选择
            ivDeviceIcon.setImageResource(PcIconResolver.iconFor(device, onlineLook))

            //固定显示分隔线 + 上次备份
            vDivider.visibility = View.VISIBLE
            // The bottom text comes from the resolver, so a card with no backup history still
            // shows whatever bottomText it produced.
            layoutLastBackup.visibility = View.VISIBLE
            tvLastBackup.visibility = View.VISIBLE
            tvLastBackup.text = state.bottomText
            //按钮可见性由状态决定，文案固定
            currentAction = state.action
            // Every action except NONE shows the button with a fixed label; NONE hides it with
            // GONE so it takes up no space.
            when (state.action) {
                DeviceCardAction.SWITCH_WIFI -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "切换"
                }
                DeviceCardAction.CONTINUE -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "继续"
                }
                DeviceCardAction.RETRY -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "重试"
                }
                DeviceCardAction.VIEW -> {
                    btnDeviceAction.visibility = View.VISIBLE
                    btnDeviceAction.text = "查看"
                }
                DeviceCardAction.NONE -> {
                    btnDeviceAction.visibility = View.GONE
                }
            }
            //按钮文字固定深色，不随状态变化
            if (btnDeviceAction.visibility == View.VISIBLE) {
                // Applied only when the button is visible; a hidden button keeps whatever color it
                // had before.
                btnDeviceAction.setTextColor(Color.parseColor("#333333"))
            }
        }
    }
}
