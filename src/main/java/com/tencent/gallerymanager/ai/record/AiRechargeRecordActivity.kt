/*
 * Shows the user's recharge records as a grouped list. onCreate inflates the layout and calls
 * initView, which binds the views, decides whether the VIP tip is shown and starts the load.
 * loadRecordList asks HumanPayManager to refresh, and its callback turns four PurchasedInfo lists
 * into RecordItems through buildRecords. It then groups the items by groupKey and hands them to
 * RecordAdapter. initListener runs after initView, because its click handlers use the lateinit
 * views that initView assigns.
 */
package com.tencent.gallerymanager.ai.record

import TMGR_DRAW.PurchasedInfo

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.HumanPayManager
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.dialog.ProhibitDialog
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager
import com.tencent.gallerymanager.ui.main.payment.vip.VIPCenterActivity
import com.tencent.gallerymanager.util.ResourceUtils
import com.tencent.gallerymanager.util.TimeUtils
import com.tencent.gallerymanager.prefs.PrefStore
import com.tencent.gallerymanager.analytics.report.ReportFacade

class AiRechargeRecordActivity : BaseFragmentTintBarActivity() {
    private lateinit var recordListRecyclerView: RecyclerView
    private lateinit var back: View
    private lateinit var openVip: TextView
    private lateinit var tipBox: RelativeLayout
    private lateinit var closeTip: TextView
    private lateinit var emptyPage: View

    private val adapter = RecordAdapter()
    private var humanPayManager: HumanPayManager? = HumanPayManager.getInstance()
    /**
     * Read once when the activity is constructed, so a privilege change while the screen is open
     * does not change the tip decision.
     */
    private val isVip = AccountManager.getInstance().hasPrivilege(2)

    private fun initListener() {
        back.setOnClickListener {
            onBackPressed()
        }
        openVip.setOnClickListener {
            // When the action is prohibited, the click does nothing and the VIP center is not
            // opened.
            if (ResourceUtils.isProhibited(this, ProhibitDialog.Type.JOIN_VIP)) return@setOnClickListener
            val intent = Intent(this, VIPCenterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("isShowVipDialog",1)
            startActivity(intent)
        }
        closeTip.setOnClickListener {
            // Hiding takes effect at once; the stored time is only read again by initView on the
            // next launch.
            tipBox.visibility = View.GONE
            // remember when the tip was closed so it stays hidden for a day
            PrefStore.getInstance().putString("has_record_tip_show_expired", System.currentTimeMillis().toString())
        }
    }

    private fun loadRecordList() {
        humanPayManager?.refresh(this) {
            // timestamp in seconds; falls back to the local clock when none is known
            val now = if(humanPayManager?.getServerTime()==0L) System.currentTimeMillis() / 1000 else humanPayManager?.getServerTime()
            // Each list is labelled with an action ("create" or "reset") and a type ("vip" or
            // "buy"). Only the "vip" ones can later be flagged as expired.
            val monthVip = buildRecords(humanPayManager?.getMemberPrivileges()?.vec_monthly_new_dh_num ?: emptyList(), "create", "vip",now!!)
            val monthVirtual = buildRecords(humanPayManager?.getMemberPrivileges()?.vec_monthly_reset_dh_num ?: emptyList(), "reset", "vip",now)
            val createCombo = buildRecords(humanPayManager?.getMemberPrivileges()?.vec_purchased_new_dh ?: emptyList(), "create", "buy",now)
            val resetCombo = buildRecords(humanPayManager?.getMemberPrivileges()?.vec_purchased_reset_dh ?:emptyList(), "reset", "buy",now)
            // The items are concatenated as monthly create, monthly reset, purchased create, then
            // purchased reset. groupBy keeps keys in order of first appearance and keeps item
            // order inside each group, so this order carries into the list.
            val allRecords = monthVip + monthVirtual + createCombo + resetCombo
            val groups = allRecords.groupBy { it.groupKey }.map { (_, list) ->
                RecordAdapter.RecordGroup(list[0].groupKey, list)
            }

            // The adapter's groups are fully replaced, and every row is redrawn on each refresh.
            adapter.groups.clear()
            adapter.groups.addAll(groups)
            adapter.notifyDataSetChanged()

            // groups is empty only when all four source lists are empty.
            if (groups.isEmpty()) {
                emptyPage.visibility = View.VISIBLE
            } else {
                emptyPage.visibility = View.GONE
            }
        }
    }

    /**
     * Timestamps arrive in seconds and are multiplied by 1000 before formatting, so now must also
     * be in seconds. For example, expire_timestamp 100 with now 150 marks a "vip" item expired,
     * while a "buy" item is never marked expired. count is filled from digital_human_id.
     */
    fun buildRecords(
        arr: List<PurchasedInfo>,
        action: String,
        type: String,
        now: Long
    ): List<RecordData.RecordItem> {
        return arr.map {
            val createTime = TimeUtils.formatTime(
                it.create_timestamp * 1000, "yyyy-MM-dd HH:mm"
            )
            val expiredTime = TimeUtils.formatTime(
                it.expire_timestamp * 1000, "yyyy-MM-dd HH:mm"
            )
            RecordData.RecordItem(
                actionText = action,
                createTime = createTime,
                expiredTime = expiredTime,
                count = it.digital_human_id,
                recordType = type,
                isExpired = type == "vip" && it.expire_timestamp < now
            )
        }
    }

    fun initView() {
        setStatusBarTransparent(null)
        findViewById<View>(R.id.main_title_back_btn).visibility = View.GONE
        findViewById<View>(R.id.main_top_bar).setBackgroundColor(Color.TRANSPARENT)

        back = findViewById<View>(R.id.main_title_back_new_btn).apply {
            visibility = View.VISIBLE
        }
        val title = findViewById<TextView>(R.id.main_title_tv)
        openVip = findViewById<TextView>(R.id.tv_open)
        closeTip = findViewById<TextView>(R.id.tv_close)
        tipBox = findViewById<RelativeLayout>(R.id.lv_tips_box)
        emptyPage = findViewById<View>(R.id.empty_page)
        val lastShowTime =
            PrefStore.getInstance().getString("has_record_tip_show_expired","")
        // An empty stored value, meaning the tip was never closed, maps to 0.
        val shouldShow = if(lastShowTime!="") {
            lastShowTime.toLong()
        }else {
            0L
        }
        if(isVip) {
            tipBox.visibility = View.GONE
        }else if (shouldShow!=0L&&System.currentTimeMillis()<shouldShow + 24*3600*1000) {
            tipBox.visibility = View.GONE
        }else {
            tipBox.visibility = View.VISIBLE
        }



        title.text = "充值记录"
        title.visibility = View.VISIBLE
        recordListRecyclerView = findViewById(R.id.rv_record_list)
        recordListRecyclerView.layoutManager = LinearLayoutManager(this)
        recordListRecyclerView.adapter = adapter

        // Runs after the adapter is attached, so the refresh callback updates a list that is
        // already displayed.
        loadRecordList()
        ReportFacade.report(85428)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_recharge_record)
        initView()
        initListener()
    }

    companion object {
        /**
         * All extras from the given bundle are copied into the launch intent.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, AiRechargeRecordActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
