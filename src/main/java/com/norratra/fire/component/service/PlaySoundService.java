/*
 * Plays the asset "alarm.mp3" in a loop as an alarm sound. onCreate starts a worker HandlerThread
 * that builds a MediaPlayer and prepares it asynchronously; onPrepared starts playback and clears
 * the preparing flag. Each later startService call restarts the sound from the beginning once
 * preparation is done, and bound clients pause or resume it through PlayBinder. Methods that touch
 * the player synchronize on the service instance, since the worker thread, player callbacks and
 * main thread all reach it. onDestroy releases the player and stops the worker.
 */
package com.norratra.fire.component.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.widget.Toast;

import java.io.IOException;

public class PlaySoundService extends Service {

    private MediaPlayer mediaPlayer;

    private SoundPool soundPool;

    private HandlerThread handlerThread;

    private int soundId = 0;
    private int soundStreamId = 0;

    private final PlayBinder binder = new PlayBinder();

    // 1: playing, 2: paused
    private int playState;

    /**
     * Starts true so onStartCommand does not restart playback before the player is prepared;
     * startPlayback clears it.
     */
    private boolean preparing = true;

    private final Runnable prepareRunnable = new Runnable() {
        @Override
        public void run() {
            prepareMediaPlayer();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startWorkerThread();
    }

    private void startWorkerThread() {
        handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // The player is built on this worker thread, so opening the asset and setting up the
        // player stay off the main thread.
        handler.post(prepareRunnable);
    }

    private synchronized void prepareMediaPlayer() {
        // A second call keeps the existing player instead of creating another one.
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = getAssets().openFd("alarm.mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();

            // Android L(5.0)以上，需要设置 AudioAttributes
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
                mediaPlayer.setAudioAttributes(attributes);
            } else {
                // 播放报警
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            // 是否循环播放
            mediaPlayer.setLooping(true);
            // Preparation runs in the background and this call returns at once. The player posts
            // its events to the looper of the thread that created it, here the worker, which is
            // still running this method while the listeners are set.
            mediaPlayer.prepareAsync();
            preparing = true;
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startPlayback();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 错误提醒
                    Toast.makeText(PlaySoundService.this, "播放文件损坏",
                            Toast.LENGTH_SHORT).show();
                    // Returning true marks the error as handled, so the completion listener is not
                    // called for it.
                    return true;
                }
            });
        } catch (IOException e) {
            // If the asset cannot be opened, preparing stays true, so neither onStartCommand nor
            // togglePlayback does anything afterwards.
            e.printStackTrace();
        }
    }

    private synchronized void startPlayback() {
        if (mediaPlayer != null) {
            playState = 1;
            // Rewinding makes every start play from the beginning, even after a pause.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        // Cleared even when the player has already been released, so later calls stop at the null
        // check.
        preparing = false;
    }

    private synchronized void pauseOrResume() {
        // Before the first playback the player may still be preparing; onPrepared starts it.
        if (mediaPlayer != null && !preparing) {
          // Any state other than 1 resumes playback.
          if (playState == 1) {
              playState = 2;
              mediaPlayer.pause();
          } else {
              playState = 1;
              mediaPlayer.start();
          }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!preparing) {
            // While preparing, the pending onPrepared call starts playback, so this only restarts
            // a player that is already prepared.
            startPlayback();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (soundPool != null) {
            if (soundId != 0) {
                soundPool.unload(soundId);
            }

            soundPool.release();
            soundPool = null;
        }

        // The worker may still be preparing the player or starting it.
        synchronized (this) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (handlerThread != null) {
            // quit stops the worker's looper, and a prepare task still queued does not run.
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * local-binder
     */
    public class PlayBinder extends Binder {

        /**
         * to start or pause play.
         */
        public void togglePlayback() {
            // Called from a bound client; delegates to the synchronized toggle.
            pauseOrResume();
        }
    }
}
