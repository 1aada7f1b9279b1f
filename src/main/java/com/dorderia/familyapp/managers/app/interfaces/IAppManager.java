/*
 * Declares ways to open a URL externally or inside the app, or to show raw HTML.
 */
package com.dorderia.familyapp.managers.app.interfaces;

public interface IAppManager {

    void openUrl(final String url);
    void openUrlInApp(final String url);
    void openHtml(final String html);
}
