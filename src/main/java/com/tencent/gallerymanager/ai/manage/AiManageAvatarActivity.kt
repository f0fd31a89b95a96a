/*
 * Shows the face images stored for one human ID as a two-column grid of selectable tiles, and lets
 * the user pick one and submit it. onCreate runs initViews, then bindListeners, then initData; the
 * lateinit views must exist before listeners attach, and the view model must exist before
 * observing it. Each emission from the view model rebuilds the adapter's items with the current
 * face checked. Taps move the check mark, and the button sends the chosen position to
 * updateHumanFace. On a zero result it posts a HumanUpdateEvent and closes the screen.
 */
package com.tencent.gallerymanager.ai.manage

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.util.DensityUtil
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ai.info.FaceInfo
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.util.ToastUtil2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AiManageAvatarActivity : BaseFragmentTintBarActivity() {

    private lateinit var back: View
    private lateinit var avatarView: RecyclerView
    private lateinit var changeBtn: TextView
    /**
     * Set in initData. Until then it is null, and the change button's safe call then yields null,
     * which takes the failure branch.
     */
    private var manager: AiHumanViewModel? = null
    /**
     * Falls back to an empty string when the launching bundle lacks the extra.
     */
    private var humanId: String? = null
    private val avatarAdapter = AvatarAdapter()
    private var selectedId: String? = null
    /**
     * Stays 0 when no face ID matches selectedId, so the first tile is submitted by default.
     */
    private var selectedIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_manage_change_avatar)
        initViews()
        bindListeners();
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initViews() {
        setStatusBarTransparent(null)
        findViewById<View>(R.id.main_title_back_btn).visibility = View.GONE
        findViewById<View>(R.id.main_top_bar).setBackgroundColor(Color.TRANSPARENT)
        back = findViewById<View>(R.id.main_title_back_new_btn).apply {
            visibility = View.VISIBLE
        }
        // 标题
        findViewById<TextView>(R.id.main_title_tv).apply {
            text = "更换虚拟形象"
            visibility = View.VISIBLE
        }
        changeBtn = findViewById(R.id.tv_change_avatar_btn)
        avatarView = findViewById<RecyclerView>(R.id.rv_avatar_list).apply {
            layoutManager = GridLayoutManager(this@AiManageAvatarActivity, 2)
            adapter = avatarAdapter
        }
    }

    fun initData() {
        manager = AiHumanViewModel(application)
        // With the empty fallback, the find below matches only a Human whose humanId is itself
        // empty.
        humanId = intent.getStringExtra(HUMAN_ID_KEY) ?: ""
        observeAvatars()
    }

    fun observeAvatars() {
        // The callback can call withContext, so it runs as suspending code; list processing and
        // adapter updates are moved onto the main thread.
        manager!!.observe(this) {
            withContext(Dispatchers.Main) {
                val faceInfo: FaceInfo.Human? = it.find { it.humanId == humanId }
                selectedId = faceInfo?.faceId
                // Null when no Human matches or it has no faceIds, which leaves the grid empty
                // after the clear below.
                var items = faceInfo?.faceIds?.let {
                    ArrayList<AvatarAdapter.Item>().apply {
                        it.forEachIndexed { index, id ->
                            val checked = id == selectedId
                            if (checked) {
                                // If the same ID appears twice, the later index wins.
                                selectedIndex = index
                            }
                            add(
                                AvatarAdapter.Item(
                                    id,
                                    checked
                                )
                            )
                        }
                    }
                }
                // Clearing first makes each emission replace the grid rather than append to it.
                avatarAdapter.items.clear()
                items?.let {
                    avatarAdapter.items.addAll(
                        it
                    )
                }
                avatarAdapter.notifyDataSetChanged()
            }
        }
    }

    fun bindListeners() {
        back.setOnClickListener { onBackPressed() }
        avatarAdapter.setOnItemSelectedListener {
            // Every item is unchecked and only the tapped one is rechecked. For example, tapping
            // position 1 of three tiles leaves only item 1 checked and sets selectedIndex to 1.
            avatarAdapter.items.forEachIndexed { index, item ->
                item.isChecked = false
                if (index == it) {
                    selectedId = item.id
                    item.isChecked = true
                    selectedIndex = it
                    avatarAdapter.notifyDataSetChanged()
                }
            }
        }

        changeBtn.setOnClickListener {
            // The position is sent one-based, so the third tile (index 2) is sent as 3.
            val result = manager?.updateHumanFace("",humanId!!,selectedIndex+1)
            // Only 0 counts as success. Null or any other value goes to the else branch.
            if(result == 0){
                val event =
                    HumanUpdateEvent()
                event.setHumanId(humanId!!)
                event.selectedIndex = selectedIndex
                EventBus.getDefault().post(event)
                finish()
            } else {
                val toast = ToastUtil2(this, R.layout.common_toast_layout, "")
                toast.setIcon(R.drawable.icon_warn_tips)
                toast.setGravity(
                    Gravity.BOTTOM,
                    0,
                    DensityUtil.dp2px(this, 150f)
                )
                toast.setText("设置人脸失败")
                toast.setDuration(3000)
            }
        }

        // The isRegistered guard matters because registering the same subscriber twice makes
        // EventBus throw.
        EventBus.getDefault().run {
            if (!isRegistered(this@AiManageAvatarActivity)) {
                register(this@AiManageAvatarActivity)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: HumanUpdateEvent) {
    }

    companion object {

        private val HUMAN_ID_KEY = "human_id"

        /**
         * Only the supplied bundle's extras are copied into the intent. Callers should key the
         * human ID with getExtraKey().
         */
        fun startActivity(context: Context, bundle: Bundle) {
            context.startActivity(Intent(context, AiManageAvatarActivity::class.java).also {
                it.putExtras(bundle)
            })
        }

        fun getExtraKey(): String {
            return HUMAN_ID_KEY
        }

    }


}
