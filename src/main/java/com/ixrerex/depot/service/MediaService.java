/*
 * Gives feedback for a successful scan: a short full-volume beep on the notification stream, then
 * a vibration through the application context's vibrator service, when there is one.
 */
package com.ixrerex.depot.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import com.ixrerex.depot.BaseApplication;

/**
 * 扫码成功时的提示音和振动
 */
public class MediaService {
    private static final int BEEP_DURATION = 150;
    private static final long VIBRATE_DURATION = 200L;

    public void playBeepSoundAndVibrate() {
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION);
        // The generator is released on the main looper only after BEEP_DURATION, so the beep can
        // finish while the method returns at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, BEEP_DURATION);
        Vibrator vibrator = (Vibrator) BaseApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
