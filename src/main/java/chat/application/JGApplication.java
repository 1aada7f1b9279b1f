/*
 * Creates the process-wide SNManager once at application start, before any activity exists, and
 * publishes it as the static $. UserEntry and SharePreferenceManager take their Context from it,
 * so they need onCreate to have run first.
 */
package chat.application;

import android.app.Application;

import com.sn.main.SNManager;

/**
 * Base Application of the app. It holds the static manager $ for adapters, services and
 * receivers that have no activity of their own: built on the application, it works on whichever
 * activity is in front.
 */
public class JGApplication extends Application {

    public static SNManager $;

    @Override
    public void onCreate() {
        super.onCreate();
        $ = new SNManager(this);
    }
}
