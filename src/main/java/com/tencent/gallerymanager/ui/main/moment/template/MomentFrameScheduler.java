/*
 * Keeps a list of MomentDrawable2 layers and decides, from the current video time or frame, which
 * of them should be prepared or released. The work runs either on the EglCore GL thread or on the
 * caller's thread. The drawables list also serves as the lock for every method, so adding,
 * removing, updating, stopping and preloading never overlap. preloadByFrame also blocks its
 * caller, while still holding that lock, until the layers ready at the requested frame report a
 * cached frame close enough, or until about a second has passed.
 */
package com.tencent.gallerymanager.ui.main.moment.template;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.ui.main.moment.EglCore;
import com.tencent.gallerymanager.ui.main.moment.MomentVideoPlayer;
import com.tencent.gallerymanager.ui.main.moment.drawable.FrameCacheDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.MomentDrawable2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 视频渲染过程中播放帧的调度类
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MomentFrameScheduler {
    /**
     * Every access synchronizes on this list itself, and iteration uses indexes while that lock is
     * held.
     */
    ArrayList<MomentDrawable2> drawables;
    private MomentVideoPlayer videoPlayer;
    private EglCore taskRunner;
    int preloadFrames = 25;//提前25帧预加载
    int postFrames = 2;//结束后再保留2帧



    public MomentFrameScheduler(MomentVideoPlayer player, EglCore runner) {
        taskRunner = runner;
        videoPlayer = player;
        drawables = new ArrayList<>();
    }

    /**
     * 在渲染线程中预加载进入时间窗口的图层，释放离开时间窗口的图层
     */
    public void updateByTimeAsync(int videoTime) {
        // A layer is inside its window strictly after startTime minus preloadFrames and strictly
        // before endTime plus postFrames; with start 100 and end 200 that covers times 76 through
        // 201. Only the posting happens under the lock. The prepare or release runs later on the
        // GL thread, where exceptions are printed instead of propagating.
        synchronized (drawables) {
            for (int i = 0; i < drawables.size(); i++) {
                MomentDrawable2 drawable = drawables.get(i);
                if (videoTime > drawable.getStartTime() - preloadFrames && videoTime < drawable.getEndTime() + postFrames) {
                    //预加载
                    if (drawable.getPrePareState() == -3) {
                        taskRunner.runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    drawable.prepare(drawable.getStartTime());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    //释放
                    if (drawable.getPrePareState() != -3) {
                        taskRunner.runOnGlThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    drawable.release2();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 在当前线程中预加载进入时间窗口的图层，释放离开时间窗口的图层
     */
    public void updateByTime(int videoTime) {
        // Uses the same window rule as updateByTimeAsync, but prepare and release2 run
        // synchronously on the calling thread, and their exceptions are not caught.
        synchronized (drawables) {
            for (int i = 0; i < drawables.size(); i++) {
                MomentDrawable2 drawable = drawables.get(i);
                if (videoTime > drawable.getStartTime() - preloadFrames && videoTime < drawable.getEndTime() + postFrames) {
                    //预加载
                    if (drawable.getPrePareState() == -3) {
                        drawable.prepare(drawable.getStartTime());
                    }
                } else {
                    //释放
                    if (drawable.getPrePareState() != -3) {
                        drawable.release2();
                    }
                }
            }
        }
    }

    /**
     * Only layers whose isReady(frame) returns true are considered. A FrameCacheDrawable is
     * re-prepared from state -1 as well as from -3. A layer in any other state is not prepared
     * again and is only waited on when the player state is 6.
     */
    public void preloadByFrame(final int frame) {
        synchronized (drawables) {
            for (int i = 0; i < drawables.size(); i++) {
                final MomentDrawable2 drawable = drawables.get(i);
                if (drawable.isReady(frame)) {
                    if (drawable instanceof FrameCacheDrawable) {
                        if (drawable.getPrePareState() == -3) {
                            pendingDrawables.add(drawable);
                            taskRunner.runOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawable.prepare(frame);
                                }
                            });
                        } else if (drawable.getPrePareState() == -1) {
                            pendingDrawables.add(drawable);
                            taskRunner.runOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawable.prepare(frame);
                                }
                            });
                        } else {
                            if (videoPlayer.getState() == 6){
                                pendingDrawables.add(drawable);
                            }
                        }
                    } else {
                        if (drawable.getPrePareState() == -3) {
                            pendingDrawables.add(drawable);
                            taskRunner.runOnGlThread(new Runnable() {
                                @Override
                                public void run() {
                                    drawable.prepare(frame);
                                }
                            });
                        } else {
                            if (videoPlayer.getState() == 6){
                                pendingDrawables.add(drawable);
                            }
                        }
                    }
                }
            }
            // There are 49 passes with a 20 ms sleep each, which caps the wait at about 980 ms
            // plus polling time. The loop ends early once every pending layer has been removed.
            int count = 49;
            //最多等1秒
            while (pendingDrawables.size() > 0 && count > 0) {
                //等待当前可预览的视频准备好
                Iterator<MomentDrawable2> iterator = pendingDrawables.iterator();
                while (iterator.hasNext()) {
                    // With player state 6, a cached frame up to two behind the target is accepted,
                    // so target 50 accepts 48. Otherwise the cache must reach the target frame
                    // itself.
                    if (videoPlayer.getState() == 6){
                        if (iterator.next().getCacheFrame() >= frame - 2) {
                            iterator.remove();
                        }
                    } else {
                        if (iterator.next().getCacheFrame() >= frame) {
                                iterator.remove();
                        }
                    }
                }
                // An interrupt is printed and swallowed, and the wait goes on until count runs
                // out.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                count--;
            }
        }
    }

    /**
     * Holds the layers that preloadByFrame is still waiting on and is touched only under the
     * drawables lock. Entries still present when the wait times out stay in the set for the next
     * call.
     */
    private HashSet<MomentDrawable2> pendingDrawables = new HashSet<>();



    /**
     * A null layer is ignored, and adding the same layer twice puts it in the list twice.
     */
    public void addDrawable(MomentDrawable2 drawable) {
        if (drawable != null) {
            synchronized (drawables) {
                drawables.add(drawable);
            }
        }
    }

    /**
     * Releases every layer not in state -3 on the calling thread but keeps all of them in the
     * list, so a later update can prepare them again.
     */
    public void stopAll() {
        synchronized (drawables) {
            for (int i = 0; i < drawables.size(); i++) {
                MomentDrawable2 drawable = drawables.get(i);
                if (drawable.getPrePareState() != -3) {
                    drawable.release2();
                }
            }
        }
    }

    /**
     * A null layer is ignored. The layer is removed without being released, and ArrayList.remove
     * drops only its first occurrence.
     */
    public void removeDrawable(MomentDrawable2 drawable) {
        if (drawable != null) {
            synchronized (drawables) {
                drawables.remove(drawable);
            }
        }
    }
}
