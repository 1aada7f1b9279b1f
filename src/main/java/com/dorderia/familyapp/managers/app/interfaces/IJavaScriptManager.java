/*
 * Declares a single call that opens a URL inside the app.
 */
package com.dorderia.familyapp.managers.app.interfaces;

public interface IJavaScriptManager {

    void openUrlInApp(final String url);
}
