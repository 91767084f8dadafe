package com.pelvafen.app.ui.game.session;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pelvafen.app.wahoos.R;

/**
 * The game's sound effects, shared by the game loop and its sprites. The loop loads them when it
 * starts and releases them when it ends; a sound asked for while nothing is loaded is skipped.
 * The app ships one sound, so the effects differ in pitch and volume.
 */
public class GameSession {

    /**
     * Static, so one pool is shared by every caller; all access holds the class lock.
     */
    private static SoundPool soundPool;
    private static int soundId;
    private static boolean loaded;

    private GameSession() {
    }

    /**
     * Drops any sounds left from an earlier game.
     */
    public static synchronized void initialize() {
        releaseResources();
    }

    public static synchronized void loadResources(Context context) {
        if (soundPool != null || context == null) {
            return;
        }
        // Up to four effects play at once.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // The callback may run on another thread. The class lock also makes it wait until
                // loadResources has stored soundId, so a fast load is not missed.
                synchronized (GameSession.class) {
                    // A load finishing for a pool already released or replaced is ignored.
                    if (pool == soundPool && sampleId == soundId) {
                        // Status 0 is success; anything else leaves the effects silent.
                        loaded = status == 0;
                    }
                }
            }
        });
        soundId = soundPool.load(context, R.raw.fallbackring, 1);
    }

    public static synchronized void releaseResources() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        loaded = false;
        soundId = 0;
    }

    public static void onFlap() {
        // Rate 1.5 plays higher and shorter; the 0.75 in onCrash plays lower and longer.
        play(0.4f, 1.5f);
    }

    public static void onCrash() {
        play(1.0f, 0.75f);
    }

    public static void onCollision() {
        play(0.8f, 1.0f);
    }

    private static synchronized void play(float volume, float rate) {
        if (soundPool != null && loaded) {
            // Same volume on both channels, priority 1, played once (loop 0).
            soundPool.play(soundId, volume, volume, 1, 0, rate);
        }
    }
}
