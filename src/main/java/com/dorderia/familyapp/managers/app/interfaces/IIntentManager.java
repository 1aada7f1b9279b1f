/*
 * Declares factories for Intents that open a URL in the system browser, or HTML or a URL inside
 * the app.
 */
package com.dorderia.familyapp.managers.app.interfaces;

import android.content.Intent;

public interface IIntentManager {

    Intent instanceSystemBrowserIntent(final String url);

    Intent instanceInAppBrowserHtmlIntent(final String html);
    Intent instanceInAppBrowserUrlIntent(final String url);
}
