// Stand-in for the Adobe Creative SDK, which can't be had. Its sign-in service is not rebuilt,
// so start-up has nothing to set up.
package com.adobe.creativesdk.foundation;

import android.content.Context;

public class AdobeCSDKFoundation {

    public static void initializeCSDKFoundation(Context context) {
    }
}
