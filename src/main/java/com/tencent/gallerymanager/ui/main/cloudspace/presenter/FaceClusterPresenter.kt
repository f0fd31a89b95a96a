/*
 * Drives the face-cluster strip on a cloud-space screen: a horizontal list of person heads, a
 * "manage people" button and a looping intro video shown while no heads can be listed. Local head
 * data is read on a private single-thread executor, while head or refresh requests go through the
 * shared thread pool. Results come back as EventBus events on the main thread. Every outcome is
 * reduced to one STATE_* value through setViewState, which records the previous state so
 * refreshViewState can delay the switch away from the refreshing look. The host forwards onResume,
 * onPause, onDestroy and refresh; onDestroy must come last because it shuts the executor and
 * unregisters from EventBus.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tencent.gallerymanager.R
import com.tencent.gallerymanager.analytics.report.ReportFacade
import com.tencent.gallerymanager.nicevideoplayer.NiceVideoPlayer
import com.tencent.gallerymanager.ui.adapter.StoryMoneyADCardHolder
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager
import com.tencent.gallerymanager.ui.main.account.freeze.FreezeDialogs
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager
import com.tencent.gallerymanager.ui.main.cloudspace.FaceRelationActivity
import com.tencent.gallerymanager.ui.main.cloudspace.n.FaceClusterAdapter
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHeadData
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterManager
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterPhotosActivity
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration
import com.tencent.gallerymanager.util.GalleryActionUtils
import com.tencent.gallerymanager.util.ToastUtils
import com.tencent.gallerymanager.util.cache.ThreadPoolManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.concurrent.Executors

/**
 * Presenter bound to an already inflated rootView; the activity is held nullable so onDestroy can
 * drop it, after which callbacks that use activity?. skip their work.
 */
class FaceClusterPresenter(private var activity: Activity?, private val rootView: View) :
    View.OnClickListener {

    /** 主页最上面显示头像的list */
    private lateinit var ppAroundList: RecyclerView
    /** 主页最上面的头像itemAdapter */
    private lateinit var headAdapter: FaceClusterAdapter
    /** 人物相关相册视频播放器  */
    private lateinit var ppVideoPlayer: NiceVideoPlayer
    /** 最上面的视频和头像  */
    private lateinit var ppAroundLayout: LinearLayout
    /** 人物管理按钮 */
    private lateinit var allPpButton: TextView
    /** 上面的头像点击事件 */
    private lateinit var headClickListener: FaceClusterAdapter.FaceClusterHeadListener

    /** 集群头像列表 */
    private var headList: MutableList<FaceClusterHeadData> = ArrayList<FaceClusterHeadData>()

    /** 数据是否正在刷新 */
    private var isRequesting = false
    /** 是否第一次显示 */
    private var isFirstShow = true

    /** 数据是否已准备好 */
    private var isDataReady = false

    /**
     * Shared manager instance; it supplies the locally cached head list and its readiness flag.
     */
    private var photoMgr: FaceClusterManager = FaceClusterManager.getInstance()

    /** 控制加载头像的线程和任务 */
    private var executor = Executors.newSingleThreadExecutor()

    /**
     * Main-thread handler used only for the delayed view switches, so clearing all its callbacks
     * cancels any pending switch.
     */
    private val uiHandler: Handler = Handler(Looper.getMainLooper())

    /** 人脸聚类未开启时的状态  */
    private val STATE_LOADING = 100

    /** 重新刷新 */
    private val STATE_REFRESHED = 101

    /** 出现异常的状态 */
    private val STATE_ERROR = 102

    /** 显示有数据的状态 */
    private val STATE_DATA = 103

    /** 显示没有人物故事的状态 */
    private val STATE_EMPTY = 104
    /**
     * 0 is not one of the STATE_* values, so before the first setViewState neither field counts as
     * a valid state.
     */
    private var prevViewState = 0
    private var curViewState = 0

    /**
     * Must run on the main thread because refreshViewState touches views. Removing pending
     * callbacks first means a newer state always wins over a delayed switch from an older one.
     */
    private fun setViewState(state: Int) {
        uiHandler.removeCallbacksAndMessages(null)
        prevViewState = curViewState
        curViewState = state
        refreshViewState()
    }

    /**
     * Views are looked up before registering, so a main-thread event never reaches a lateinit view
     * that is not yet set. The check keeps registration to once.
     */
    init {
        initViews()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /** 读取本地头像数据，根据结果切换视图状态并请求刷新 */
    @Synchronized
    private fun loadClusterHeads() {
        // After onDestroy shuts the executor, submit would throw RejectedExecutionException, so
        // the call returns quietly instead.
        if (executor.isShutdown || executor.isTerminated) {
            return
        }
        executor.submit(Runnable {
            if (photoMgr.isDataReady) {
                // Takes whatever list the manager returns; it then becomes the list that event
                // handlers clear, fill and pass to the adapter.
                headList = photoMgr.headDataList
                "[method: updatePpAroud ] mFaceClusterHeadList ： ${headList.size}"
                isDataReady = true
            } else {
                isDataReady = false
            }
        "[method: updatePpAroud ] mIsDataReady : $isDataReady"
        // Skipped when activity has been cleared by onDestroy. Checks run in priority order, for
        // example: logged in, clustering enabled, data ready, three heads gives STATE_DATA; not
        // logged in gives STATE_EMPTY whatever the data.
        activity?.runOnUiThread(Runnable {
            if (!AccountInfoManager.getInstance().isLoggedIn) {
                setViewState(STATE_EMPTY)
            } else if (!FaceClusterManager.isFaceClusterEnabled()) {
                // 人脸聚类未开启
                setViewState(STATE_LOADING)
            } else if (!isDataReady) {
                // 本地数据未准备好 请求一次刷新
                setViewState(STATE_REFRESHED)
            } else if (headList.isEmpty()) {
                setViewState(STATE_EMPTY)
            } else {
                setViewState(STATE_DATA)
            }
        })
        })
        // Runs right after submitting, not after the executor task ends, so the network or refresh
        // request and the local read proceed concurrently.
        loadHeadsAsync()
    }


    /**  根据当前状态刷新视图 */
    private fun refreshViewState() {
        "mPrevViewType : $prevViewState"
        "mCurViewType 1: $curViewState"
        // Only a move out of STATE_REFRESHED into another valid state is delayed. For example,
        // prev 101 and cur 103 shows the list after 15000 ms, and prev 101 and cur 104 hides
        // everything after 4000 ms. From 101 to 100 or 102, neither inner branch matches and views
        // keep their current look.
        if (prevViewState == STATE_REFRESHED && curViewState != STATE_REFRESHED && isValidState(
                curViewState
            )
        ) {
            if (curViewState == STATE_EMPTY) {
                //直接由刷新变成空的时候*提示栏*刷新了，这个时候提示栏保持刷新的状态，过几秒切换成空的样子
                uiHandler.postDelayed(object : Runnable {
                    override fun run() {
                        ppAroundLayout.visibility = View.GONE
                        ppAroundList.visibility = View.GONE
                        ppVideoPlayer.visibility = View.GONE
                        if (ppVideoPlayer.isPlaying) {
                            ppVideoPlayer.release()
                        }
                    }
                }, 4000L)
            } else if (curViewState == STATE_DATA) {
                //直接由刷新变成正常的时候*提示栏*刷新了，这个时候提示栏保持刷新的状态，过几秒切换成出故事人物的样子
                uiHandler.postDelayed(object : Runnable {
                    override fun run() {
                        // Login is checked again because it may have changed during the 15 s wait.
                        if (AccountInfoManager.getInstance().isLoggedIn) {
                            ppVideoPlayer.visibility = View.GONE
                            ppAroundLayout.visibility = View.VISIBLE
                            ppAroundList.visibility = View.VISIBLE
                            allPpButton.visibility = View.VISIBLE
                            if (ppVideoPlayer.isPlaying) {
                                ppVideoPlayer.release()
                            }
                            headAdapter.setHeadList(headList)
                            headAdapter.notifyDataSetChanged()
                        }
                    }
                }, 15000L)
            }
        } else {
            "mCurViewType 2: $curViewState"
            // All three states without a usable list share one look: the layout and video are
            // shown, the list is hidden, and the button stays INVISIBLE so it still takes space.
            if (curViewState == STATE_REFRESHED || curViewState == STATE_ERROR || curViewState == STATE_LOADING) {
                //没有头像列表，这个时候显示轮播视频
                ppAroundLayout.visibility = View.VISIBLE
                ppVideoPlayer.visibility = View.VISIBLE
                ppAroundList.visibility = View.GONE
                allPpButton.visibility = View.INVISIBLE
                // May call setViewState(STATE_EMPTY) again when no video URI can be built. Trace:
                // cur 100 becomes prev 100, cur 104, which is not a move from 101, so everything
                // is hidden at once.
                playPpAroundVideo()
            } else if (curViewState == STATE_DATA) {
                // If logged out, STATE_DATA leaves the views as they are.
                if (AccountInfoManager.getInstance().isLoggedIn) {
                    //正常状态显示头像列表和按钮，隐藏轮播视频
                    ppVideoPlayer.visibility = View.GONE
                    ppAroundLayout.visibility = View.VISIBLE
                    ppAroundList.visibility = View.VISIBLE
                    allPpButton.visibility = View.VISIBLE
                    if (ppVideoPlayer.isPlaying) {
                        ppVideoPlayer.release()
                    }
                    headAdapter.setHeadList(headList)
                    headAdapter.notifyDataSetChanged()
                }
            } else if (curViewState == STATE_EMPTY) {
                //隐藏人物item。
                ppAroundLayout.visibility = View.GONE
                ppAroundList.visibility = View.GONE
                ppVideoPlayer.visibility = View.GONE
                if (ppVideoPlayer.isPlaying) {
                    ppVideoPlayer.release()
                }
            } else {
                ppAroundLayout.visibility = View.GONE
                ppAroundList.visibility = View.GONE
                ppVideoPlayer.visibility = View.GONE
                if (ppVideoPlayer.isPlaying) {
                    ppVideoPlayer.release()
                }
            }
        }
    }

    /** 显示登录/未登录状态的初始化 */
    private fun initViews() {
        ppAroundList = rootView.findViewById(R.id.cloud_space_pp_around)
        ppVideoPlayer = rootView.findViewById(R.id.cloud_space_pp_video_view)
        if (ppVideoPlayer != null) {
            // Controller whose play-state and play-mode callbacks do nothing, so the inline player
            // shows no controller reaction to them.
            ppVideoPlayer.setController(object : StoryMoneyADCardHolder.NiceVideoPlayerControllerImpl(rootView.context) {
                override fun onPlayStateChanged(playState: Int) {}
                override fun onPlayModeChanged(playMode: Int) {}
            })
        }
        if (ppVideoPlayer != null) {
            val container: FrameLayout? = ppVideoPlayer.container
            container?.setBackgroundColor(Color.WHITE)
        }
        ppVideoPlayer.setBackgroundColor(Color.WHITE)
        //管理人物按钮
        ppAroundLayout = rootView.findViewById(R.id.ll_cloud_photo_pparound)
        allPpButton = rootView.findViewById(R.id.cloud_space_tv_all_pp)
        allPpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When the freeze dialog is shown, the click ends with no report and no
                // navigation.
                if (FreezeDialogs.instance.showFreezeDialogIfNeeded(activity as FragmentActivity?)) {
                    return
                }
                ReportFacade.addItem(83912)
                FaceRelationActivity.start(activity)
                ReportFacade.addItem(83932)
            }
        })

        //头像item点击事件
        headClickListener = object : FaceClusterAdapter.FaceClusterHeadListener() {
            override fun onHeadClick(data: FaceClusterHeadData) {
                // Same freeze check as the manage button; a head click opens that person's photo
                // screen with the clicked data.
                if (FreezeDialogs.instance.showFreezeDialogIfNeeded(activity as FragmentActivity?)) {
                    return
                }
                ReportFacade.addItem(83912)
                FaceClusterPhotosActivity.start(activity, data)
                ReportFacade.addItem(81982)
                ReportFacade.addItem(83952)
            }
        }

        val ppAroundLayoutManager = NCLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        ppAroundLayoutManager.setModuleName("face_classify_2")
        // Spacing is given in dp and converted to pixels without an activity; 8, 8, 12 and 0 dp go
        // to the decoration in that order.
        ppAroundList.addItemDecoration(
            EdgeSpacingDecoration(
                GalleryActionUtils.dpToPxNoActivity(8f),
                GalleryActionUtils.dpToPxNoActivity(8f),
                GalleryActionUtils.dpToPxNoActivity(12f),
                GalleryActionUtils.dpToPxNoActivity(0f)
            )
        )
        ppAroundList.setLayoutManager(ppAroundLayoutManager)
        // Keeps the horizontal list out of the parent's nested scrolling.
        ppAroundList.isNestedScrollingEnabled = false
        headAdapter = FaceClusterAdapter(activity, false, headClickListener)
        ppAroundList.adapter = headAdapter

        // Initial visibility before any state is set; the list stays in its layout default when
        // logged in until a state decides.
        if (!AccountInfoManager.getInstance().isLoggedIn) {
            ppAroundList.visibility = View.GONE
            ppAroundLayout.visibility = View.GONE
            ppVideoPlayer.visibility = View.GONE
        } else {
            ppVideoPlayer.visibility = View.VISIBLE
            ppAroundLayout.visibility = View.VISIBLE
        }
    }


    /** 是否是有效的页面状态 */
    private fun isValidState(i: Int): Boolean {
        // Only the five STATE_* constants pass, so the initial 0 never triggers the delayed
        // branch.
        return i == STATE_LOADING ||
                i == STATE_REFRESHED ||
                i == STATE_ERROR ||
                i == STATE_DATA ||
                i == STATE_EMPTY
    }

    /**
     * 播放人物轮播视频
     */
    private fun playPpAroundVideo() {
        // Prevents a restart from frame zero when refreshViewState is entered repeatedly in a
        // video state.
        if (ppVideoPlayer.isPlaying) {
            return
        }

        var uri: String? = null
        if (activity != null) {
            // The URI is built only for a live activity and a logged-in account; otherwise it
            // stays null and the state becomes STATE_EMPTY.
            if (activity!!.applicationInfo != null && AccountInfoManager.getInstance().isLoggedIn) {
                uri =
                    "android.resource://" + activity!!.applicationInfo.packageName + "/" + R.raw.pp_around
            }
        }
        "playPPAround uri : $uri "

        if (TextUtils.isEmpty(uri)) {
            setViewState(STATE_EMPTY)
        } else {
            try {
                // Sets the source, rewinds, starts, then enables looping so the video repeats
                // while no heads are listed.
                ppVideoPlayer.setUp(uri!!, null)
                ppVideoPlayer.seekTo(0)
                ppVideoPlayer.requestFocus()
                ppVideoPlayer.start()
                ppVideoPlayer.setRepeat(true)
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    /**
     * 加载人物头像信息(异步线程)
     */
    private fun loadHeadsAsync() {
        // Only one request runs at a time. The flag is cleared only by event types 105, 101, 106,
        // 102 and 104, so a request that never reports back blocks later ones.
        if (isRequesting) {
            return
        }

        isRequesting = true
        ThreadPoolManager.getInstance().submitLegacyCommon(object : Runnable {
            override fun run() {
                // With clustering disabled, a cluster refresh is requested instead of a head list.
                if (!FaceClusterManager.isFaceClusterEnabled()) {
                    // 开启人脸聚类 数据检查
                    photoMgr.requestClusterRefresh()
                    return
                }
                FaceClusterManager.getInstance().requestHeadList()
            }
        })
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    /**
     * 接收人脸聚类管理的eventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FaceClusterManager.FaceClusterEvent) {
        "FaceClusterPhotoMgr.ClusterEvent : ${event.type}"
        when (event.type) {
            105 -> {
                // Does not read the event's data; the decision rests on headList as it is.
                isRequesting = false
                if (headList.size > 0) {
                    headAdapter.setHeadList(headList)
                    headAdapter.notifyDataSetChanged()
                    setViewState(STATE_DATA)
                } else {
                    setViewState(STATE_EMPTY)
                }
            }

            101 -> {
                "EVENT_GET_CLUSTER_HEADS_FINISH : event.isSuccess : ${event.isSuccess}"
                "EVENT_GET_CLUSTER_HEADS_FINISH : event.data !is ArrayList<*> : ${event.data !is ArrayList<*>}"
                isRequesting = false
                // On failure or non-list data, only isRequesting is cleared and the view state
                // stays unchanged.
                if (event.isSuccess && event.data is ArrayList<*>) {
                    val data: ArrayList<FaceClusterHeadData> =
                        event.data as ArrayList<FaceClusterHeadData>
                    "EVENT_GET_CLUSTER_HEADS_FINISH : data: ${data.isEmpty()}"
                    if ((data.isNotEmpty())) {
                        "EVENT_GET_CLUSTER_HEADS_FINISH : datasize: ${data.size}"
                        synchronized(headList) {
                            headList.clear()
                            headList.addAll(data)
                            setViewState(STATE_DATA)
                        }
                        headAdapter.setHeadList(headList)
                        headAdapter.notifyDataSetChanged()
                    } else {
                        synchronized(headList) {
                            headList.clear()
                            setViewState(STATE_EMPTY)
                        }
                    }
                    // Set even when the returned list is empty; readiness and emptiness are
                    // tracked apart.
                    isDataReady = true
                }
            }

            106 -> {
                isRequesting = false
                if (!event.isSuccess) {
                    setViewState(STATE_ERROR)
                } else {
                    // The flag is set before loadHeadsAsync, so its enabled check passes and it
                    // requests the head list. isRequesting was just cleared, so the call is not
                    // skipped.
                    FaceClusterManager.setFaceClusterEnabled(true)
                    setViewState(STATE_REFRESHED)
                    loadHeadsAsync()
                }
            }

            102 -> {
                isRequesting = false
                setViewState(STATE_EMPTY)
            }

            104 -> {
                isRequesting = false
                setViewState(STATE_ERROR)
            }

            108 -> {
                // A failure only shows a toast; the view state is unchanged.
                if (!event.isSuccess) {
                    ToastUtils.showTopTipByRes(
                        R.string.face_cluster_merge_failed,
                        ToastUtils.TipType.TYPE_ORANGE
                    )
                } else {
                    ReportFacade.addItem(81984)
                    // After success the strip shows the refreshing video and the head list is
                    // fetched again.
                    setViewState(STATE_REFRESHED)
                    loadHeadsAsync()
                }
            }
        }

    }

    fun onResume() {
        // isFirstShow is cleared only when logged in, so a logged-out resume tries again on the
        // next resume.
        if (AccountInfoManager.getInstance().isLoggedIn && isFirstShow) {
            playPpAroundVideo()
            loadClusterHeads()
            isFirstShow = false
        }
        //头像区域可见但视频和列表都隐藏时，重新显示视频
        if (ppAroundLayout.visibility == View.VISIBLE && ppVideoPlayer.visibility == View.GONE && ppAroundList.visibility == View.GONE) {
            ppVideoPlayer.visibility = View.VISIBLE
        }
    }

    /** 切换到后台的时候隐藏视频 */
    fun onPause() {
        if (ppVideoPlayer.visibility == View.VISIBLE) {
            ppVideoPlayer.visibility = View.GONE
        }
    }

    fun onDestroy() {
        if (activity != null) {
            activity = null
        }
        // After shutdown, loadClusterHeads returns early. Removing handler callbacks drops delayed
        // switches that would touch views after teardown.
        if (!executor.isTerminated && !executor.isShutdown) {
            executor.shutdown()
        }
        uiHandler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        private val TAG = FaceClusterPresenter::class.java.simpleName
    }

    fun onMergeStateChanged(isMerge : Boolean){}

    /** 刷新集群数据 */
    fun refresh(){
        // Same loading path as the first resume, but without the login and first-show checks.
        loadClusterHeads()
    }

}
