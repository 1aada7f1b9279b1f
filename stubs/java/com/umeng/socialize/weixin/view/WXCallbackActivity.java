// Stand-in for the Umeng share SDK, which can't be had: the screen the WeChat client calls back
// into after a share. The WeChat client is an outside app, so no reply ever carries data; the
// screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
