/*
 * Plays a SharpP image file on a background looper thread and posts each decoded frame to the main
 * thread for an ImageView. A start message parses the file header, skipping the parse when the
 * same path is started again, and sizes a shared ARGB bitmap. It then either decodes one still
 * picture or starts a draw loop. Each draw message decodes the next frame into that same bitmap,
 * hands it to the main-thread handler, and reschedules itself by the frame delay until it is
 * stopped, paused, out of loops or failing. Pause, resume and clear messages change the shared
 * play state that the loop reads.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class FileSharpPHandler extends SharpPHandler {
    String sourcePath;

    public FileSharpPHandler(Context context, HandlerThread thread, ImageView imageView) {
        super(context, thread, imageView, SourceType.FILE);
    }

    @Override
    public Handler createCallbackHandler() {
        // Runs on the main looper so view updates happen on the UI thread. The same frameBitmap
        // object arrives for every frame and is drawn only if it has not been recycled.
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The completion message carries no bitmap, and the listener is read when the
                // message is delivered.
                if(msg.what == RESULT_COMPLETE) {
                    if(listener != null) {
                        listener.onComplete();
                    }
                } else {
                    Bitmap bmp = (Bitmap) msg.obj;
                    if (view != null && bmp != null && !bmp.isRecycled()) {
                        switch (msg.what) {
                            case RESULT_CONTENT:
                                view.setImageBitmap(bmp);
                                break;
                            case RESULT_BACKGROUND:
                                view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bmp));
                                break;
                        }
                    }
                }
            }
        };
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // msg.obj holds the path, and arg1 chooses content or background display for every
            // later result.
            case MSG_START:
                String sharpPPath = (String) msg.obj;
                frameIndex = 0;
                resultWhat = msg.arg1;
                // Drops any draw still queued from an earlier start, so two draw loops never
                // interleave on this handler.
                removeMessages(MSG_DRAW);
                // A path equal ignoring case skips header parsing and keeps the existing decoder
                // and sizes.
                if (!sharpPPath.equalsIgnoreCase(sourcePath)) {
                    decoder = new SharpPDecoder();
                    int result = decoder.parseHeader(sharpPPath, scale);
                    // On a header failure sourcePath is cleared, so the next start parses again.
                    if (result != 0) {
                        sourcePath = null;
                        decoder.closeDecode();
                        break;
                    }
                    sourcePath = sharpPPath;
                }

                // The bitmap is reallocated only when the decoder's scaled size differs; for
                // example, a 200x100 header at scale 1.5 gives 300x150.
                if (frameBitmap == null || frameBitmap.getWidth() != decoder.getWidth() || frameBitmap.getHeight() != decoder.getHeight()) {
                    frameBitmap = Bitmap.createBitmap(decoder.getWidth(), decoder.getHeight(), Bitmap.Config.ARGB_8888);
                    StringBuilder stringBuilder1 = new StringBuilder();
                    stringBuilder1.append("Create new Bitmap ");
                    stringBuilder1.append(decoder.getWidth());
                    stringBuilder1.append("*");
                    stringBuilder1.append(decoder.getHeight());
                }

                int type = decoder.getSharpPType();
                // types 4 and 3 are decoded frame by frame, the rest as a single picture
                if (4 == type || 3 == type) {
                    // Opens a path decoder handle that stays open across draw messages until
                    // closeDecode2 runs.
                    if (decoder.startDecode(sharpPPath) != 0) {
                        decoder.closeDecode2();
                        break;
                    }
                    frameIndex = 0;
                    state = PlayState.RUN;
                    // Frame 0 is drawn at once; later frames are paced by their delays.
                    sendEmptyMessage(MSG_DRAW);
                } else {
                    // A still picture is sent once with no loop, and a decode failure sends
                    // nothing.
                    if (decoder.decode2Pic(sharpPPath, frameBitmap) == 0) {
                        resultHandler.sendMessage(resultHandler.obtainMessage(resultWhat, frameBitmap));
                    }
                }
                break;
            case MSG_DRAW:
                // loopCount 0 means the loops are used up. The value -1 (unlimited) never reaches
                // 0, because it is decremented only when positive.
                if (state == PlayState.STOP || loopCount == 0) {
                    decoder.closeDecode2();
                    if(loopCount == 0) {
                        resultHandler.sendEmptyMessage(RESULT_COMPLETE);
                    }
                    return;
                }
                int count = decoder.getFrameCount();
                // Keeps the index within the frame count read from the header.
                if (frameIndex >= count) {
                    decoder.closeDecode2();
                    return;
                }
                long startDraw = System.currentTimeMillis();
                // The decoder writes this frame's delay into delayTimes[0].
                if (decoder.decodeOneFrame2(frameIndex, frameBitmap, delayTimes) != 0) {
                    decoder.closeDecode2();
                    return;
                }
                if (frameBitmap == null || state == PlayState.STOP) {
                    decoder.closeDecode2();
                    return;
                }
                // Decode time is subtracted from the frame delay below, so frames keep their pace.
                long drawTime = System.currentTimeMillis() - startDraw;
                resultHandler.sendMessage(resultHandler.obtainMessage(resultWhat, frameBitmap));
                boolean paused = false;
                // In pause mode drawing continues up to pauseFrame, clamped to the last frame.
                // With 10 frames and pauseFrame 15 (clamped to 9), the loop runs until frame 9 is
                // shown. If the current index is already at or past pauseFrame, this frame is the
                // last one.
                if (state == PlayState.PAUSE) {
                    if (pauseFrame >= count) {
                        pauseFrame = count - 1;
                    }
                    if (frameIndex < pauseFrame) {
                        paused = true;
                    }
                }
                // Wrapping back to 0 ends one loop; only positive counts are decremented, so -1
                // loops forever.
                frameIndex++;
                if (frameIndex >= count) {
                    if (loopCount > 0) {
                        loopCount--;
                    }
                    frameIndex = 0;
                }
                if (state == PlayState.RUN || paused) {
                    // The delay is counted in units of 10 ms. For example, delay 5 with 20 ms of
                    // drawing waits 30 ms. If drawing took longer than the delay, the next frame
                    // is sent at once.
                    long delay = delayTimes[0] * 10 - drawTime;
                    if (delay <= 0L) {
                        sendEmptyMessage(MSG_DRAW);
                    } else {
                        sendEmptyMessageDelayed(MSG_DRAW, delay);
                    }
                }
                break;
            case MSG_PAUSE:
                // arg1 is the frame to stop at. A negative value halts at once by removing the
                // queued draw. The state moves to PAUSE only from RUN.
                int index = msg.arg1;
                if (state == PlayState.RUN) {
                    state = PlayState.PAUSE;
                }
                pauseFrame = index;
                if (index < 0) {
                    removeMessages(MSG_DRAW);
                    break;
                }
                break;
            case MSG_RESUME:
                // Resume restarts only a paused loop, and the new draw continues from the current
                // frameIndex.
                if (state == PlayState.PAUSE) {
                    state = PlayState.RUN;
                    sendEmptyMessage(MSG_DRAW);
                }
                break;
            case MSG_CLEAR:
                // The bitmap is recycled here on the worker thread, and the next start allocates a
                // new one because frameBitmap is null.
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                    frameBitmap.recycle();
                }
                frameBitmap = null;
        }
    }
}
