// Stand-in for the Raygun crash-reporting SDK, which can't be had: the user that crash reports
// would be tagged with.
package com.raygun.raygun4android.messages.shared;

public class RaygunUserInfo {

    public RaygunUserInfo() {
    }

    public void setFirstName(String firstName) {
    }

    public void setFullName(String fullName) {
    }

    public void setEmail(String email) {
    }
}
