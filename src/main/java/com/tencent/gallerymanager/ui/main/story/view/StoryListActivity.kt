/*
 * Shows one month's stories as a list of cards. `start` passes the month in an intent extra.
 * `onCreate` reads it, builds the views, and loads that month's stories from `StoryManager` into
 * the adapter. It then registers on EventBus, so that a `ResultEvent` with id 1 reloads the list,
 * and `onDestroy` unregisters it. `storyList` holds the last loaded stories: it feeds the adapter
 * and is also the source of the time-sorted list opened in the moment view.
 */
package com.tencent.gallerymanager.ui.main.story.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.ViewIds
import com.tencent.gallerymanager.event2.ResultEvent
import com.tencent.gallerymanager.glide.GlideImageLoader
import com.tencent.gallerymanager.model.ImageSection
import com.tencent.gallerymanager.model.TaggedValue
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity
import com.tencent.gallerymanager.ui.callback.ViewClickCallback
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager
import com.tencent.gallerymanager.ui.main.story.adapter.StoryCardAdapter
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity
import com.tencent.gallerymanager.ui.main.story.`object`.StoryDbItem
import com.tencent.gallerymanager.ui.main.storymanage.StoryManager
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoryListActivity : BaseFragmentTintBarActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, month: String) {
            try {
                val intent = Intent(context, StoryListActivity::class.java)
                intent.putExtra("story_month", month)
                context.startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private lateinit var adapter: StoryCardAdapter
    private var storyList: CopyOnWriteArrayList<StoryDbItem> = CopyOnWriteArrayList()
    private var storyMonth: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_list)

        try {
            // The `!!` turns a missing extra into a NullPointerException, which the catch below
            // handles like an empty month.
            storyMonth = intent.getStringExtra("story_month")!!
            // An empty month finishes and returns before `initViews`, so the adapter is never
            // created and EventBus is never registered on this path.
            if (TextUtils.isEmpty(storyMonth)) {
                finish()
                return
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            storyMonth = ""
            finish()
        }

        initViews()
        loadStoryList()
        // EventBus throws if the same subscriber registers twice, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun initViews() {
        val tvTitle = findViewById<TextView>(ViewIds.mTitleTv)
        try {
            // A six-character value is read as yyyyMM. For example, "202403" gives year "2024" and
            // month 3, because parseInt drops the leading zero, so the title is "2024年3月". A
            // non-numeric month part falls into the catch and the raw string is shown.
            if (storyMonth.length == 6) {
                val year = storyMonth.subSequence(0, 4)
                val month = Integer.parseInt(storyMonth.subSequence(4, 6).toString())
                tvTitle.text = StringBuilder().append(year).append('年').append(month).append('月').toString()
            } else {
                tvTitle.text = storyMonth
            }
        } catch (e: NumberFormatException) {
            tvTitle.text = storyMonth
        }

        findViewById<ImageView>(ViewIds.mBackIv).setOnClickListener { finish() }

        val imageLoader = GlideImageLoader<ImageSection>(this)
        adapter = StoryCardAdapter(this, imageLoader)
        adapter.setItemClickListener(object : ViewClickCallback {
            override fun onItemClick(view: View?, position: Int) {
                when (view?.id) {
                    R.id.holder_pic_ly -> {
                        adapter.getStoryCard(position)?.let { card ->
                            StoryDetailActivity.start(this@StoryListActivity, card.sortOrder, card.name)
                        }
                    }
                    R.id.holder_pic1 -> {
                        // The sort runs on a copy, so the order of `storyList` that the adapter
                        // was fed stays unchanged.
                        val sortedList = ArrayList(storyList)
                        Collections.sort(sortedList, StoryDbItem.TimeDescComparator())
                        // The adapter drops some stories, so its position is mapped by story id.
                        val card = adapter.getStoryCard(position)
                        // The card's `sortOrder` is matched against `storyId`. If there is no card
                        // or no match, the index is -1 and the raw adapter position is passed
                        // instead.
                        val index = if (card != null) sortedList.indexOfFirst { it.storyId == card.sortOrder } else -1
                        StoryMomentActivity.startFromStoryItems(this@StoryListActivity, sortedList, if (index >= 0) index else position, 0)
                    }
                    else -> {
                        adapter.getStoryCard(position)?.let { card ->
                            StoryDetailActivity.start(this@StoryListActivity, card.sortOrder, card.name)
                        }
                    }
                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(ViewIds.mRecyclerView)
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.adapter = adapter

        val layoutManager = NCLinearLayoutManager(this)
        layoutManager.setModuleName("download_queue")
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)

        imageLoader.attachPreloader(findViewById(ViewIds.mRecyclerView), adapter, adapter)
    }

    private fun loadStoryList() {
        // A null result becomes an empty list, so the adapter still receives a task. The adapter
        // gets an ArrayList copy rather than `storyList` itself.
        storyList = StoryManager.getInstance().getStoriesByMonth(storyMonth) ?: CopyOnWriteArrayList()
        adapter.addTask(TaggedValue(ArrayList(storyList), ""))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResultEvent?) {
        // Only `eventId` 1 triggers a reload, and only while the activity is alive.
        // `ThreadMode.MAIN` makes the reload touch the adapter on the main thread.
        if (event != null && isActivityAlive && event.eventId == 1) {
            loadStoryList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers the early-finish path in `onCreate`, which never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
