/*
 * Singleton that keeps one SoundPool and plays a sound as soon as it has loaded. load and
 * loadAsset unload the previous sample id, start loading the new sound and register this object as
 * the load listener. onLoadComplete then plays whichever sample finished, at a volume matching the
 * stream's current level. release frees the pool and clears the singleton, so the next getInstance
 * builds a fresh pool.
 */
package com.nortator.baselib.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import java.io.IOException;

import static android.content.Context.AUDIO_SERVICE;

public class SoundPlayer implements OnLoadCompleteListener {
    private static SoundPlayer instance;

    private SoundPool soundPool = new SoundPool(3, 3, 0);
    /**
     * Id of the last sample loaded. It is 0 before any load, and each new load unloads it first.
     */
    private int soundId;
    private AudioManager audioManager;

    public static SoundPlayer getInstance() {
        if(instance == null) {
            instance = new SoundPlayer();
        }

        return instance;
    }

    public static void release() {
        if(instance != null) {
            instance.soundPool.release();
            instance = null;
        }
    }

    private SoundPlayer() {
    }

    public void load(Context context, int rawId) {
        if(context == null) {
            return;
        }

        if(this.audioManager == null) {
            // Taken from the first non-null context and kept for later volume reads.
            this.audioManager = (AudioManager)context.getSystemService(AUDIO_SERVICE);
        }

        this.soundPool.unload(this.soundId);

        try {
            this.soundId = this.soundPool.load(context, rawId, 1);
            this.soundPool.setOnLoadCompleteListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadAsset(Context context, String assetName) {
        if(context == null) {
            return;
        }

        if(this.audioManager == null) {
            this.audioManager = (AudioManager)context.getSystemService(AUDIO_SERVICE);
        }

        this.soundPool.unload(this.soundId);

        try {
            AssetFileDescriptor fd = context.getAssets().openFd(assetName);
            this.soundId = this.soundPool.load(fd, 1);
            this.soundPool.setOnLoadCompleteListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        float leftVolume;
        float rightVolume;
        if(this.audioManager != null) {
            float max = (float)this.audioManager.getStreamMaxVolume(3);
            float current = (float)this.audioManager.getStreamVolume(3);
            // Volume is the current stream level over its maximum. For example, level 5 of 15
            // plays at about 0.33 on both channels.
            leftVolume = current / max;
            rightVolume = current / max;
        } else {
            // Fixed fallback used when no AudioManager was obtained.
            rightVolume = 0.75F;
            leftVolume = 0.75F;
        }

        this.soundPool.play(sampleId, leftVolume, rightVolume, 1, 0, 1.0F);
    }
}
