/*
 * Counts elapsed seconds on an SNInterval ticking every 1000 ms and writes them into an SNElement
 * as mm:ss. instance builds the timer and runs init, which must come before start. pause and
 * resume only switch whether ticks count, and stop halts the interval.
 */
package com.dorderia.familyapp.cores.utils;

import com.sn.core.utils.SNInterval;
import com.sn.interfaces.SNIntervalListener;
import com.sn.main.SNElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Timer {
    private static final int TIMER_STATE_STOP = 0;
    /**
     * These values are only compared for equality.
     */
    private static final int TIMER_STATE_START = 536;
    private static final int TIMER_STATE_PAUSE = 537;

    int state = TIMER_STATE_STOP;
    SNElement text;
    SNInterval interval;
    int seconds = 0;

    public static Timer instance(SNElement _text){
        Timer timer = new Timer();

        timer.text = _text;

        timer.init();

        return timer;
    }

    /**
     * Formats seconds as milliseconds in UTC, so 75 gives "01:15"; hours are not shown, so 3600
     * gives "00:00".
     */
    String calc(){
        long time = seconds * 1000;

        Date date = new Date(time);

        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }

    public void init(){
        text.text("00:00");

        if(interval == null){
            interval = text.util.interval();
        }
    }

    /**
     * The interval keeps firing; ticks are ignored until resume.
     */
    public void pause(){
        state = TIMER_STATE_PAUSE;
    }

    public void start(){
        this.seconds = 0;

        state = TIMER_STATE_START;

        // start resets seconds to 0 but not the displayed text, which stays until the first tick.
        interval.start(1000, new SNIntervalListener() {
            @Override
            public void onInterval(SNInterval snInterval) {
                if(state == TIMER_STATE_START) {
                    seconds++;

                    text.text(calc());
                }
            }
        });
    }

    public void stop(){
        // Leaves seconds and the displayed text as they were.
        interval.stop();

        state = TIMER_STATE_STOP;
    }

    public void resume(){
        state = TIMER_STATE_START;
    }
}
