/*
 * Builds intents for opening web content: an ACTION_VIEW intent for an outside handler, or
 * explicit intents for WebBrowserActivity that carry either a URL or raw HTML as a string extra.
 */
package com.dorderia.familyapp.managers.app.impls;

import android.content.Intent;
import android.net.Uri;

import com.dorderia.familyapp.controllers.activitys.WebBrowserActivity;
import com.dorderia.familyapp.managers.BaseManager;
import com.dorderia.familyapp.managers.app.interfaces.IIntentManager;
import com.sn.main.SNManager;

/**
 * IntentManager
 */

public class IntentManager extends BaseManager implements IIntentManager {
    public IntentManager(SNManager _$) {
        super(_$);
    }


    @Override
    public Intent instanceSystemBrowserIntent(String url) {
        // Uri.parse does not validate the string, so an unusable URI only shows up when the intent
        // is started.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent;
    }

    @Override
    public Intent instanceInAppBrowserUrlIntent(String url) {
        Intent intent = new Intent($.getContext(), WebBrowserActivity.class);
        // These extra keys must match the names WebBrowserActivity reads.
        intent.putExtra("STRING_EXTRA_URL", url);
        return intent;
    }

    @Override
    public Intent instanceInAppBrowserHtmlIntent(String html) {
        Intent intent = new Intent($.getContext(), WebBrowserActivity.class);
        intent.putExtra("STRING_EXTRA_HTML", html);
        return intent;
    }
}
