/*
 * Repeating timer on a main-looper Handler. The first tick comes one period after start, not at
 * once.
 */
package com.sn.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.sn.interfaces.SNIntervalListener;

/**
 * A repeating timer whose ticks arrive on the UI thread.
 */
public class SNInterval {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    /**
     * Ticks every periodMs until stop(); starting again replaces the running ticks.
     */
    public void start(final int periodMs, final SNIntervalListener listener) {
        stop();
        tick = new Runnable() {
            @Override
            public void run() {
                // Rescheduled before the listener runs, so a stop() inside onInterval removes the
                // next tick and a slow listener does not push it back.
                handler.postDelayed(this, periodMs);
                listener.onInterval(SNInterval.this);
            }
        };
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
