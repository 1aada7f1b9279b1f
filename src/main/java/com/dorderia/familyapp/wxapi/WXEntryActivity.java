/*
 * The WeChat callback entry activity, which relies entirely on its base class.
 */
package com.dorderia.familyapp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
