/*
 * Hands out MediaPlayer instances from small fixed-size pools, one pool per name, kept in a static
 * map. getInstance creates a pool the first time a name is used and returns that same object
 * afterwards. getPlayer maps a position to one of the pool's players, either through an optional
 * PlayerSelector or by whether the position is even or odd. release frees every player and empties
 * the pool until the next getPlayer call rebuilds it, and pauseAll and startAll act only on the
 * players that currently exist.
 */
package com.tencent.gallerymanager.poormanvideoplayer.pool;

import android.media.MediaPlayer;

import com.tencent.gallerymanager.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaPlayerPool {

    private static final String TAG = "a";

    /**
     * Keyed by pool name, and only read or written inside getInstance's lock on the class.
     */
    private static volatile HashMap<String, MediaPlayerPool> instances = new HashMap<>();
    private ArrayList<MediaPlayer> players;
    private int poolSize = 2;
    private PlayerSelector selector;

    private MediaPlayerPool(String name, int size) {
        poolSize = size;
        initPlayers(size);
    }

    private void initPlayers(int size) {
        players = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            players.add(new MediaPlayer());
        }
    }

    public static MediaPlayerPool getDefault() {
        return getInstance("default_module", 2);
    }

    /**
     * The size argument only matters the first time a name is seen. A later call with the same
     * name returns the existing pool, whatever size it asks for.
     */
    public static MediaPlayerPool getInstance(String name, int size) {
        synchronized (MediaPlayerPool.class) {
            if (instances.containsKey(name)) {
                return instances.get(name);
            } else {
                MediaPlayerPool mediaPlayerPool = new MediaPlayerPool(name, size);
                instances.put(name, mediaPlayerPool);
                return mediaPlayerPool;
            }
        }
    }


    public MediaPlayer getPlayer(int pos) {
        int retP;
        if (players == null) {
            // After release() the list is null. It is rebuilt here with poolSize fresh
            // players, the size the pool was created with.
            initPlayers(poolSize);
        }
        // A selector's index is used only when it is below the list size. A larger index falls
        // back to the first player, and an empty pool yields null.
        if (selector != null) {
            retP = selector.select(pos);
            if (retP < players.size()) {
                DebugLog.logDebug(TAG, "getPlayer mSelect.selectPos(pos):" + pos + " retP:" + retP);
                return players.get(retP);
            } else if (players.size() > 0) {
                DebugLog.logDebug(TAG, "getPlayer mSelect.selectPos(pos): min");
                return players.get(0);
            } else {
                return null;
            }
        } else {
            // Without a selector, even positions get player 0 and every other position gets player
            // 1. For example, 4 gives 0, 7 gives 1, and -3 gives 1 because -3 % 2 is -1.
            if (pos % 2 == 0) {
                DebugLog.logDebug(TAG, "getPlayer pos:" + pos + " POOR_OEN");
                return players.get(0);
            } else {
                DebugLog.logDebug(TAG, "getPlayer pos:" + pos + " POOR_TWO");
                return players.get(1);
            }
        }
    }

    public void pauseAll() {
        if (players != null) {
            for (MediaPlayer mediaPlayer : players) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }
    }


    /**
     * Each player is released and the list is dropped, so pauseAll and startAll do nothing until
     * getPlayer builds a fresh list.
     */
    public void release() {
        if (players != null) {
            for (MediaPlayer player : players) {
                player.release();
            }
            players = null;
            Runtime.getRuntime().gc();
        }
    }

    public void startAll() {
        if (players != null) {
            for (MediaPlayer mediaPlayer : players) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
    }

    public void setSelector(PlayerSelector selector) {
        this.selector = selector;
    }

    /**
     * 根据位置选择使用第几个player
     */
    public interface PlayerSelector {
        int select(int pos);
    }
}
