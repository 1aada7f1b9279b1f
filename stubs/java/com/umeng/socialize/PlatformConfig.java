// Stand-in for the Umeng share SDK, which can't be had: platform keys. The WeChat client they
// would address is an outside app that is not here, so the keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
