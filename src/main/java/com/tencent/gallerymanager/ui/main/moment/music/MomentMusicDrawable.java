/*
 * Drives an audio track alongside the moment renderer: it draws nothing, with zero size and an
 * empty setPosition, and instead turns each rendered frame index into a time in its AudioDecoder.
 * Frames are 33 ms apart, and frame times wrap within the decoder's range from getStartTimeUs to
 * durationUs, so the song repeats. prepareState moves from -3 through -2 to -1 in prepare; release
 * returns it to -3 after stopping the decoder, and release2 does so only from -1 after releasing
 * it. setConfig hands the decoder the timeProvider clock and registers this drawable with the
 * player's listener.
 */
package com.tencent.gallerymanager.ui.main.moment.music;

import android.graphics.RectF;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.gallerymanager.model.MomentMusicInfo;
import com.tencent.gallerymanager.ui.main.moment.MomentRenderState;
import com.tencent.gallerymanager.ui.main.moment.drawable.AbstractDrawable;
import com.tencent.gallerymanager.ui.main.moment.drawable.AudioDecoder;
import com.tencent.gallerymanager.ui.main.moment.drawable.VideoDecoder;
import com.tencent.gallerymanager.ui.main.moment.texture.TextureFrameBuffer;

import java.nio.FloatBuffer;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class MomentMusicDrawable extends AbstractDrawable {

    private final MomentMusicInfo musicInfo;
    private AudioDecoder audioPlayer;
    private String audioPath;
    private boolean looping = false;
    private int loopCount = 0;

    /**
     * With a null musicInfo no decoder is built, so getDuration and getCurrentTime return 0.
     * Otherwise looping follows isOnline and the decoder range covers the whole file.
     */
    public MomentMusicDrawable(MomentMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
        if (musicInfo == null)
            return;
        looping = musicInfo.isOnline();
        this.audioPath = musicInfo.fileUrl;

        // 创建音频播放器
        audioPlayer = new AudioDecoder(audioPath);
        audioPlayer.resume();
        setTimeRange(0, 1073741823);
        audioPlayer.setRange(0, audioPlayer.durationUs);
    }

    @Override
    public void setPosition(RectF rectF) {

    }

    @Override
    public int getEntityWidth() {
        return 0;
    }

    @Override
    public int getEntityHeight() {
        return 0;
    }

    @Override
    public void release() {
        if (playerConfig != null) {
            // Unregisters from the player and stops the decoder without releasing it, then sets -3
            // so the next seekTo prepares again.
            playerConfig.listener.removeDrawable(this);
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        prepareState.set(-3);
    }

    @Override
    public void setConfig(MomentRenderState playerConfig) {
        this.playerConfig = playerConfig;
        //配置音频
        audioPlayer.setListener(timeProvider);
        playerConfig.listener.addDrawable(this);
    }

    @Override
    public void drawTexture(int textureId, TextureFrameBuffer textureFrameBuffer, FloatBuffer imageGLCubeBuffer, FloatBuffer imageGLTextureBuffer, boolean fullFrame) {
        // Each draw entry point forwards its int argument to renderFrame as the frame index; no
        // texture is drawn.
        renderFrame(textureId);
    }

    @Override
    public void drawFrame(int textureId, TextureFrameBuffer bufferTexture, boolean flipVertical) {
        renderFrame(textureId);
    }

    @Override
    public void drawFrame2(int textureId, TextureFrameBuffer bufferTexture, boolean flipVertical) {
        renderFrame(textureId);
    }

    @Override
    public int getCacheFrame() {
        //计算当前帧由多少缓存
        long curTimeUs = seekFrame * 33 * 1000L + audioPlayer.getStartTimeUs();
        // Counts the whole passes of the file that the seek position spans and adds them to the
        // decoder's last position. Example: seekFrame 2000, start 0 and duration 60 s give
        // 66,000,000 us and loop 1; a last position of 6,000,000 us yields startTime plus
        // 66,000,000 / 33,000, that is startTime + 2000. A zero duration gives loop 0.
        int loop = audioPlayer.durationUs != 0 ? (int) (curTimeUs / audioPlayer.durationUs) : 0;
        return (int) (startTime + Math.floor((audioPlayer.lastPositionUs + loop * audioPlayer.durationUs) / 1000.f / 33));
    }

    @Override
    public int getPrePareState() {
        return prepareState.get();
    }

    @Override
    public void release2() {
        synchronized (prepareState) {
            // Only a fully prepared drawable (-1) is released here; the state goes to -3, so a
            // later seekTo prepares again.
            if (prepareState.compareAndSet(-1, -3)) {
                if (audioPlayer != null)
                    audioPlayer.release();
            }
        }
    }

    @Override
    public void prepare(int cacheFrame) {
        synchronized (prepareState) {
            // Runs only from -3; the state sits at -2 while the decoder starts and seeks, and
            // becomes -1 when done. Holding the prepareState lock keeps prepare and release2 from
            // interleaving.
            if(prepareState.compareAndSet(-3, -2)) {
                long timeUs = frameToTimeUs( cacheFrame);
                AudioDecoder previewAudio = audioPlayer;
                previewAudio.play(timeUs);
                previewAudio.seekTo(timeUs);
                prepareState.compareAndSet(-2,-1);
            }
        }
    }

    int seekFrame = 0;
    //获取文件的总时长
    public long getDuration() {
        if (audioPlayer != null) {
            return audioPlayer.durationUs;
        }
        return 0;
    }

    @Override
    public void seekTo(int seekFrame) {
        this.seekFrame = seekFrame;
        // While the state is -3 the seek prepares the decoder at that frame; otherwise it only
        // moves the decoder.
        if (prepareState.get() == -3) {
            prepare(seekFrame);
        } else {
            long timeUs = frameToTimeUs( seekFrame);
            audioPlayer.seekTo(timeUs);
        }
    }

    public long getCurrentTime() {
        if (audioPlayer != null)
            return audioPlayer.getPlayPositionMs();
        return 0;
    }

    public void renderFrame(int frameIndex) {
        if(looping)
        {
            loopCount++;
        }
        long curTimeUs = frameToTimeUs( frameIndex);
        // 播放回绕或到达最后一帧时强制解码
        boolean reversal = curTimeUs > frameToTimeUs( (frameIndex + 1)) + 500000;
        boolean complete = frameIndex + 1 == playerConfig.player.getAllFrame();
        boolean force = reversal || complete;

        audioPlayer.renderAudio( curTimeUs, force,complete);
    }


    public void setLooping( boolean enable) {
        if (audioPlayer != null) {
            audioPlayer.onLoopingChanged(enable);
        }
    }

    public void seekToTimeUs(long timeUS) {
        // Sets the decoder range to begin at timeUS and end at the full duration.
        audioPlayer.setRange(timeUS, audioPlayer.durationUs);
    }

    public void setSpeed(float speed) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(speed);
        }
    }

    /**
     * vlogo 实体的时间同步接口
     */
    protected VideoDecoder.PlaybackState timeProvider = new VideoDecoder.PlaybackState() {
        @Override
        public long getPositionUs() {
            // Player time minus this drawable's startTime frames at 33 ms each; before that point
            // the position is 0, after it the value wraps within durationUs. Example: now
            // 5,000,000 us, startTime 30 and range start 0 give 4,010,000 us.
            long delta = playerConfig.player.getNowTimeUs() - (startTime * 33 * 1000);
            if(delta < 0)
                return 0;
            return (delta + audioPlayer.getStartTimeUs()) % audioPlayer.durationUs ;
        }

        @Override
        public int getState() {
            return playerConfig.player.getState();
        }

        @Override
        public boolean isFinished() {
            return !playerConfig.player.isPlaying();
        }
    };

    public long frameToTimeUs(int frameIndex){
        long startPlayUs = audioPlayer.getStartTimeUs();
        // Maps a frame to decoder time inside the range: 33 ms per frame, wrapped by the range
        // length, then shifted by the range start. Example: start 10 s and duration 60 s; frame
        // 100 gives 13,300,000 us, and frame 2000 gives 66,000,000 % 50,000,000 + 10,000,000 =
        // 26,000,000 us. An empty range returns 0.
        long offset = audioPlayer.durationUs - startPlayUs;
        if(offset > 0) {
            return (frameIndex * 33 * 1000L) % offset + startPlayUs;
        }
        return 0;
    }

    public String getAudioPath(){
        return audioPath;
    }

}
