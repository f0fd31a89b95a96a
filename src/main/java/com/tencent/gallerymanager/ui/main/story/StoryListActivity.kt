/*
 * Shows the stories of one month in a list. `start` puts the month into the intent, and `onCreate`
 * reads it back, finishing at once when it is empty. Otherwise `onCreate` builds the title and the
 * RecyclerView, loads that month's stories from `StoryMgr`'s cache and registers for EventBus. Row
 * clicks open either the story detail screen or the moment screen. A `RefreshEvent` of type 1
 * reloads the list from the cache.
 */
package com.tencent.gallerymanager.ui.main.story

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
import com.tencent.gallerymanager.event.RefreshEvent
import com.tencent.gallerymanager.glide.GlideImageLoader
import com.tencent.gallerymanager.model.ImageChangePayload
import com.tencent.gallerymanager.model.MediaItem
import com.tencent.gallerymanager.ui.base.BaseActivity
import com.tencent.gallerymanager.ui.listener.OnItemClickListener
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager
import com.tencent.gallerymanager.ui.main.story.adapter.StoryListAdapter
import com.tencent.gallerymanager.ui.main.story.moment.StoryMomentActivity
import com.tencent.gallerymanager.ui.main.story.`object`.StoryDbItem
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StoryListActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, month: String) {
            // Any throwable from building or starting the intent is printed and swallowed, so the
            // caller gets no signal that the screen did not open.
            try {
                val intent = Intent(context, StoryListActivity::class.java)
                intent.putExtra("story_month", month)
                context.startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Month key from the "story_month" extra, used both as the cache key and as the source of the
     * title.
     */
    private lateinit var mStoryMonth: String
    private lateinit var mStoryListAdapter: StoryListAdapter
    /**
     * Stories from the cache, shared with the click handler, which sorts this list in place before
     * handing it to the moment screen.
     */
    private lateinit var mStoryList: ArrayList<StoryDbItem>

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_list)
        try {
            mStoryMonth = getIntent().getStringExtra("story_month")
            // An empty month finishes the screen before any views are built or the event bus is
            // registered.
            if (TextUtils.isEmpty(mStoryMonth)) {
                finish()
                return
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // `initViews` creates the adapter that `loadStoryList` fills, so it must run first.
        initViews()
        loadStoryList()
        /**
         * 注册事件
         */
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 加载列表
     */
    private fun loadStoryList() {
        mStoryList = StoryMgr.getInstance().getStoriesFromCache(mStoryMonth)
        // The adapter gets a copy of the list, so sorting `mStoryList` later does not reorder the
        // rows on screen.
        mStoryListAdapter.setData(ImageChangePayload(ArrayList(mStoryList), ""))
    }

    private fun initViews() {
        try {
            // yyyyMM 格式显示为 X年X月
            if (mStoryMonth.length == 6) {
                findViewById<TextView>(R.id.mTitleTv).text = mStoryMonth.subSequence(0, 4).toString() + "年" + Integer.parseInt(mStoryMonth.subSequence(4, 6).toString()) + "月"
            } else {
                findViewById<TextView>(R.id.mTitleTv).text = mStoryMonth

            }
        } catch (e: NumberFormatException) {
            findViewById<TextView>(R.id.mTitleTv).setText(mStoryMonth)
        }
        findViewById<ImageView>(R.id.mBackIv).setOnClickListener(View.OnClickListener { v -> finish() })
        val glideLoader = GlideImageLoader<MediaItem>(this)
        val context = this
        this.mStoryListAdapter = StoryListAdapter(context, glideLoader)
        this.mStoryListAdapter.setOnItemClickListener(object : OnItemClickListener{

            override fun onItemClick(view: View?, position: Int) {
                // Taps on `holder_pic_ly` and on any unlisted view both open the detail screen;
                // only `holder_pic1` opens the moment screen.
                when (view!!.id) {
                    R.id.holder_pic_ly -> {
                        val ak = this@StoryListActivity.mStoryListAdapter.getItem(position)
                        if (ak != null) {
                            StoryDetailActivity.start(this@StoryListActivity, ak.storyId, ak.storyType)
                        }
                    }
                    R.id.holder_pic1 -> {
                        val ak = this@StoryListActivity.mStoryListAdapter.getItem(position)
                        // The moment screen gets the sorted list, so the clicked item is looked up
                        // again in that order. If it is not found, the adapter position is used
                        // instead.
                        Collections.sort(mStoryList, StoryDbItem.StoryDbItemComparator())
                        val index = if (ak != null) mStoryList.indexOf(ak) else -1
                        StoryMomentActivity.start(this@StoryListActivity, mStoryList, if (index >= 0) index else position)
                    }
                    else -> {
                        val ak = this@StoryListActivity.mStoryListAdapter.getItem(position)
                        if (ak != null) {
                            StoryDetailActivity.start(this@StoryListActivity, ak.storyId, ak.storyType)
                        }
                    }
                }
                return
            }

        })
        val recyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        // Turning off change animations makes updated rows redraw in place without the default
        // cross-fade.
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
        recyclerView.adapter = this.mStoryListAdapter
        val manager = NCLinearLayoutManager(context)
        manager.setModuleName("download_queue")
        recyclerView.setLayoutManager(manager)
        recyclerView.setHasFixedSize(true)


        //为列表设置加载器
        glideLoader.attachPreloader(recyclerView, mStoryListAdapter as com.bumptech.glide.ListPreloader.PreloadModelProvider<MediaItem>, mStoryListAdapter as com.bumptech.glide.ListPreloader.PreloadSizeProvider<MediaItem>)
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent?) {
            //刷新列表
            if (null == event || !isActivityAlive()) {
                return
            }
            when (event.type) {
                // Only type 1 reloads the list; every other type is ignored.
                1 -> loadStoryList()
            }
    }
}
